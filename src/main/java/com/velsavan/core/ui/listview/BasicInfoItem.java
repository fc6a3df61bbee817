/*
 * ListItem that shows a title above a detail text from zen_listitem_basicinfo. It stays disabled
 * unless setEnabled is called, so the row is not clickable.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A read-only row: a title with its detail below.
 */
public class BasicInfoItem extends ListItem {
    /**
     * SubTitle puts the detail under the title, the only style the screens use.
     */
    public enum BasicInfoStyle {
        SubTitle
    }

    private final String title;
    private final String detail;

    public BasicInfoItem(String title, String detail, BasicInfoStyle style) {
        this.title = title;
        this.detail = detail;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_basicinfo;
    }

    /**
     * Looks up the two TextViews by id in the inflated row, so the layout must contain both ids.
     */
    @Override
    public void updateViewContent(View view) {
        ((TextView) view.findViewById(R.id.zen_listitem_title)).setText(title);
        ((TextView) view.findViewById(R.id.zen_listitem_detail)).setText(detail);
    }
}
