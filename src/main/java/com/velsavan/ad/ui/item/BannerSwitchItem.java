/*
 * A single switch row bound from stored state. The checked flag and the listener are kept in
 * fields and applied to whatever view the list passes to updateViewContent, so a reused view is
 * rebound correctly.
 */
package com.velsavan.ad.ui.item;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velsavan.ad.R;
import com.velsavan.core.ui.listview.ListItem;

/**
 * Row with one switch in the given state; its changes go to the listener.
 */
public class BannerSwitchItem extends ListItem {
    /**
     * Holds the state at build time only. Toggling does not change it, so a rebind without
     * rebuilding the list shows this value again.
     */
    boolean checked;
    CompoundButton.OnCheckedChangeListener listener;

    public BannerSwitchItem(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_bannerswitch;
    }

    @Override
    public void updateViewContent(View view) {
        Switch bannerSwitch = view.findViewById(R.id.listitem_bannerswitch);
        // Detached first, so that setting the state of a reused row reaches no listener.
        bannerSwitch.setOnCheckedChangeListener(null);
        bannerSwitch.setChecked(checked);
        bannerSwitch.setOnCheckedChangeListener(listener);
    }
}
