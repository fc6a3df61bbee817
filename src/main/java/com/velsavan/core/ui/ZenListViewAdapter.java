/*
 * BaseAdapter over a list of ListItem rows. Each row supplies its own layout and binding, and the
 * adapter adds a row click handler only to rows that report themselves enabled.
 */
package com.velsavan.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsavan.core.ui.listview.ListItem;

import java.util.List;

/**
 * Shows ListItems in a ListView. The list is used as given, so refilling it and setting the adapter
 * again redraws the rows. Each row is built fresh, since items bind listeners as they set values.
 */
public class ZenListViewAdapter extends BaseAdapter {
    private final List<ListItem> items;
    private final Context context;

    public ZenListViewAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which lets disabled rows such
        // as headers ignore taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItem item = items.get(position);
        View view = item.createView(context, parent);
        // Disabled rows get no click listener, so a tap on the row does nothing; buttons inside it
        // still work.
        if (item.isEnabled()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.onItemClick(context, v);
                }
            });
        }
        return view;
    }
}
