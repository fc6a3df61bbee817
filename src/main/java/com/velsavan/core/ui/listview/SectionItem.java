/*
 * Header row of the debug list, showing its title in zen_listitem_section.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A header row.
 */
public class SectionItem extends ListItem {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    /**
     * Protected, so a subclass can change the shown header text by overriding it.
     */
    protected String getTitle() {
        return title;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_section;
    }

    @Override
    public void updateViewContent(View view) {
        ((TextView) view.findViewById(R.id.zen_listitem_title)).setText(getTitle());
    }
}
