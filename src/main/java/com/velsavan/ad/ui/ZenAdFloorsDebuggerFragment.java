/*
 * Builds a debug list from the floors held by the partner manager's floors manager. onViewCreated
 * finds the ListView, stores it in the listView field and calls updateList, which wraps the result
 * of buildItems in a new ZenListViewAdapter. buildItems reads the singleton AdManager on every
 * call, so it returns an empty list, with no Reload button, while the partner or floors manager is
 * missing. The Reload callback moves to the UI thread and rebuilds the adapter from the stored
 * listView field, so that field must be set before any reload completes.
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
import com.velsavan.ad.manager.AdFloorsManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Debug screen listing ad floors grouped by ad type, with a Reload button at the top that
 * fetches the floors again and redraws the list.
 */
public class ZenAdFloorsDebuggerFragment extends Fragment {
    /**
     * Set in onViewCreated and read again by the Reload callback; while it is null, updateList
     * does nothing.
     */
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_zen_ad_floors_debugger, container, false);
    }

    /**
     * Replaces the adapter instead of updating it, so each call rebuilds every row from the floors
     * manager's current dictionary.
     */
    void updateList(ListView listView) {
        if(listView != null){
            ZenListViewAdapter adapter = new ZenListViewAdapter(buildItems(), getContext());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns an empty list, after logging an error, when either manager is null; otherwise the
     * first row is the Reload button.
     */
    List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        AdPartnerManager partnerManager = AdManager.getInstance().getPartnerManager();
        if(partnerManager == null){
            LogTool.e("ZAD:",  "AdPartnerManager not ready.");
            return items;
        }
        AdFloorsManager floorsManager = partnerManager.getFloorsManager();
        if(floorsManager == null){
            LogTool.e("ZAD:",  "floorsManager is not valid.");
            return items;
        }

        ButtonItem reloadBtn = new ButtonItem("Reload", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new load and nothing blocks overlapping loads, so each load
                // that completes redraws the list.
                floorsManager.loadFloors(new AdFloorsManager.FloorsLoadCallback() {
                    @Override
                    public void onFloorsLoaded(AdFloors downloadedFloors) {
                        // The load may finish after the fragment has left its activity;
                        // getActivity() is then null and the redraw is skipped.
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateList(listView);
                                }
                            });
                        }
                    }
                });
            }
        });

        items.add(reloadBtn);

        // Each ad type becomes a section header followed by one row per floor unit. Rows follow
        // the maps' iteration order.
        for(Map.Entry<String, Map<String, AdFloorUnit>> entry : floorsManager.getFloorsDict().entrySet()){
            String adType = entry.getKey();
            SectionItem sectionItem = new SectionItem(adType);
            items.add(sectionItem);

            for(Map.Entry<String, AdFloorUnit> entryFloorUnit : entry.getValue().entrySet()){
                String key = entryFloorUnit.getKey();
                AdFloorUnit unit = entryFloorUnit.getValue();
                // ecpm is formatted with %f, which prints six decimal places in the default
                // locale, so 1.5 shows as 1.500000.
                BasicInfoItem infoItem = new BasicInfoItem(key, String.format("networkName: %s, ecpm: %f", unit.networkName, unit.ecpm), BasicInfoItem.BasicInfoStyle.SubTitle);
                //no click support.

                items.add(infoItem);
            }
        }

        return items;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Stored in the field before updateList so that later Reload callbacks redraw this same
        // list.
        listView = v.findViewById(R.id.ad_floors_debugger_list);
        updateList(listView);
    }
}
