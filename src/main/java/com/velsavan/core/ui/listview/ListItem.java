/*
 * Base class for the rows ZenListViewAdapter shows: subclasses give a layout id and fill it in
 * updateViewContent, and createView ties the two together.
 */
package com.velsavan.core.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a ZenListViewAdapter list: its layout, how it binds, and what a tap does when enabled.
 */
public abstract class ListItem {
    /**
     * Rows start disabled; only rows set to enabled get the adapter's click handler and so
     * onItemClick.
     */
    private boolean enabled = false;

    protected abstract int getLayout();

    public abstract void updateViewContent(View view);

    public void onItemClick(Context context, View view) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Inflates the row's layout and binds it.
     */
    public View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the view comes back unattached for the adapter to return,
        // while the parent still supplies layout params.
        View view = LayoutInflater.from(context).inflate(getLayout(), parent, false);
        updateViewContent(view);
        return view;
    }
}
