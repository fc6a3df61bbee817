/*
 * Row with a single show button. The listener passed to the constructor is attached to that button
 * on each bind, so the click is handled by the button and not by the row.
 */
package com.velsavan.ad.ui.item;

import android.view.View;

import com.velsavan.ad.R;
import com.velsavan.core.ui.listview.ListItem;

public class ShowButtonItem extends ListItem {
    View.OnClickListener clickListener;
    public ShowButtonItem(View.OnClickListener listener) {
        this.setEnabled(true);
        this.clickListener = listener;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_showbutton;
    }

    @Override
    public void updateViewContent(View view) {
        view.findViewById(R.id.listitem_showbutton_show).setOnClickListener(clickListener);
    }
}
