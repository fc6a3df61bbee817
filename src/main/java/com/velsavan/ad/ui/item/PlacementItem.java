/*
 * Row for one placement in a configuration list. Each bind shows the slot, adding " -> " and the
 * alternate for non-default placements, then the cached, max and min counts, and an enable switch
 * that writes to the placement. A click navigates to the placement config destination with adType
 * and slot arguments.
 */
package com.velsavan.ad.ui.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.core.ui.listview.ListItem;

public class PlacementItem extends ListItem {
    protected Placement placement;

    public PlacementItem(Placement placement) {
        this.placement = placement;
        this.setEnabled(true);
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_adplacement;
    }

    @Override
    public void updateViewContent(View view) {
        TextView tv = view.findViewById(R.id.listitem_placement_title);
        tv.setText(placement.isDefault() ? placement.getSlot(): placement.getSlot() + " -> " + placement.getAlternate());

        TextView tv2 = view.findViewById(R.id.listitem_placement_detail);
        // For example, 2 cached instances with a maximum of 5 and a minimum of 1 show as "cached:
        // 2/5, (min: 1)".
        tv2.setText(String.format("cached: %d/%d, (min: %d)", placement.getCachedCount(), placement.getMaxCacheCount(), placement.getMinCacheCount()));

        Switch isEnableSwitch = view.findViewById(R.id.listitem_placement_isenable);
        isEnableSwitch.setChecked(placement.isEnabled());
        isEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                placement.setEnabled(isChecked);
            }
        });

        // A default placement's switch shows its state but cannot be toggled.
        if(placement.isDefault()){
            isEnableSwitch.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(Context context, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("adType", placement.getAdType());
        // The key here is "slot"; RuntimePlacementItem uses "adSlot" for the runtime destination.
        bundle.putString("slot", placement.getSlot());
        Navigation.findNavController(view).navigate(R.id.fragment_zen_ad_config_placement, bundle);
    }
}
