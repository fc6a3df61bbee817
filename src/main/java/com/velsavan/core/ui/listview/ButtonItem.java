/*
 * ListItem holding a single button; taps are handled by the button's own listener, not by the row,
 * which stays disabled.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.Button;

import com.velsavan.core.R;

/**
 * A row with one button.
 */
public class ButtonItem extends ListItem {
    private final String title;
    private final View.OnClickListener listener;

    public ButtonItem(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_button;
    }

    @Override
    public void updateViewContent(View view) {
        Button button = view.findViewById(R.id.zen_listitem_button);
        button.setText(title);
        // A null listener leaves the button with no click action.
        button.setOnClickListener(listener);
    }
}
