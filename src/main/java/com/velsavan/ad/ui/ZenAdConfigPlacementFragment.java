/*
 * Looks up a placement by ad type and slot through the matching AdManager manager. It then
 * flattens the placement's groups into rows: an AdInstanceGroupItem header, then one AdunitItem
 * per unit. An unknown type or a missing placement leaves the list empty and logs an error.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.ui.item.AdInstanceGroupItem;
import com.velsavan.ad.ui.item.AdunitItem;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Config of one placement, given by the arguments "adType" and "slot" (set by PlacementItem):
 * each adunit group as a header followed by its adunits.
 */
public class ZenAdConfigPlacementFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_runtime_placement, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The arguments must be set. A null adType throws when the switch below runs on it.
        String adType = getArguments().getString("adType");
        String slot = getArguments().getString("slot");
        AdManager adManager = AdManager.getInstance();
        Placement placement = null;
        // A type that matches no case leaves placement null.
        switch (adType) {
            case "appOpen":
                placement = adManager.getAppOpenManager().getPlacement(slot);
                break;
            case "interstitial":
                placement = adManager.getInterstitialManager().getPlacement(slot);
                break;
            case "rewardedVideo":
                placement = adManager.getRewardedVideoManager().getPlacement(slot);
                break;
            // Banner has a single placement, so slot is ignored for it.
            case "banner":
                placement = adManager.getBannerManager().getPlacement();
        }

        List<ListItem> items = new ArrayList<>();
        // Logged rather than thrown, so the screen still opens, with an empty list.
        if (placement == null) {
            LogTool.e("ZAD:", "no valid placement is found by type:" + adType + " slot:" + slot);
        } else {
            for (AdInstanceGroup group : placement.getAdInstanceGroups()) {
                items.add(new AdInstanceGroupItem(group));
                // Rows come from the config's unit list, not from loaded instances; a group with 3
                // units adds 4 rows, the header plus 3.
                for (Adunit adunit : group.adunitGroup.adunits) {
                    items.add(new AdunitItem(adunit));
                }
            }
        }
        ((ListView) root.findViewById(R.id.placement_content_list)).setAdapter(new ZenListViewAdapter(items, getContext()));
    }
}
