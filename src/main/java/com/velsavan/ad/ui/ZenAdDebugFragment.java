/*
 * Builds the whole debug list afresh in buildItems and gives it to a new adapter on each onResume
 * and after each background result. Work that ends off the main thread stores its outcome in
 * configList, configStatus or Step.results; this covers admin list loading, config fetches and
 * self-test steps. That work then calls updateListOnUiThread, which rebuilds the list on the UI
 * thread, but only while the view exists. These fields are the only state kept between rebuilds.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdConfigListLoader;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.item.AdTypeItem;
import com.velsavan.ad.ui.item.BadDeviceItem;
import com.velsavan.ad.ui.item.PartnerSwitchItem;
import com.velsavan.ad.ui.item.PlacementItem;
import com.velsavan.ad.ui.item.RuntimePlacementItem;
import com.velsavan.ad.ui.test.AdTestSuite;
import com.velsavan.ad.ui.test.Step;
import com.velsavan.ad.ui.test.adinstance.AdInstanceTestGroup;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start screen of ZenAdDebugActivity: the ad type switches, the bad-device and partner switches,
 * each placement (to its config and its runtime screen), the floors screen, the admin config
 * list and the self-tests with their results.
 */
public class ZenAdDebugFragment extends Fragment {
    /**
     * Sets the order of the ad type rows and of the load-test buttons. Each string is passed as it
     * stands to AdTypeItem and AdInstanceTestGroup.
     */
    static final String[] AD_TYPES = {"appOpen", "interstitial", "rewardedVideo", "banner"};
    /**
     * Set in onViewCreated. updateList uses it, so it must not run before the view exists.
     */
    ListView listView;
    /**
     * Replaced whole by the last admin list load; each entry becomes a button on the next rebuild.
     */
    List<AdConfigListLoader.ConfigInfo> configList = new ArrayList<>();
    /**
     * Text of the admin config row; it stays empty until a load or fetch reports.
     */
    String configStatus = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_debug, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listView = v.findViewById(R.id.ad_debug_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so switch states and results changed elsewhere, such as in
        // BlockPartnerActivity, show on return.
        updateList();
    }

    void updateList() {
        // Creates a new adapter on each call, so rows are never patched in place.
        listView.setAdapter(new ZenListViewAdapter(buildItems(), getContext()));
    }

    /**
     * Callable from any thread, since it posts to the UI thread. It does nothing when the fragment
     * has no activity.
     */
    void updateListOnUiThread() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by the time the runnable runs; the rebuild is then
                    // skipped.
                    if (getView() != null) {
                        updateList();
                    }
                }
            });
        }
    }

    /**
     * Reads current state on every call; no row is cached between calls.
     */
    List<ListItem> buildItems() {
        final AdManager adManager = AdManager.getInstance();
        List<ListItem> items = new ArrayList<>();
        items.add(new SectionItem("ad types"));
        for (String adType : AD_TYPES) {
            items.add(new AdTypeItem(adType));
        }
        items.add(new BadDeviceItem());
        items.add(new SectionItem("partners"));
        PartnerSwitchItem.addPartners(items);

        for (BasePlacementManager manager : Arrays.asList(adManager.getAppOpenManager(), adManager.getInterstitialManager(), adManager.getRewardedVideoManager())) {
            // A null manager is skipped, so that type adds no placement sections.
            if (manager != null) {
                addPlacements(items, manager.getAdType(), manager.getPlacementsArray());
            }
        }
        // The single banner placement is wrapped in a one-element list to share the path of the
        // other types. Both checks keep a null banner out of the list.
        if (adManager.getBannerManager() != null && adManager.getBannerManager().getPlacement() != null) {
            addPlacements(items, "banner", Arrays.asList(adManager.getBannerManager().getPlacement()));
        }

        items.add(new SectionItem("floors"));
        items.add(new ButtonItem("Floors", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is found from the clicked view, so this works only inside the
                // NavHostFragment whose graph holds that destination.
                Navigation.findNavController(v).navigate(R.id.fragment_zen_ad_floors_debugger);
            }
        }));

        items.add(new SectionItem("admin configs"));
        items.add(new ButtonItem("Load admin configs", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdminConfigs();
            }
        }));
        // One button per entry of the last loaded list; the list is empty until Load admin configs
        // succeeds.
        for (final AdConfigListLoader.ConfigInfo info : configList) {
            // Experiment "exp", group "g1" and id 7 give "exp / g1 (7)". %d needs
            // experiment_group_id to be an integer type, or format throws.
            final String title = String.format("%s / %s (%d)", info.experiment_name, info.adgroup_name, info.experiment_group_id);
            items.add(new ButtonItem(title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fetch result only changes the status text. showConfigStatus posts the
                    // rebuild to the UI thread, so the callback's thread does not matter.
                    AdConfigManager.getInstance().getAdConfigByConfigInfo(info, new AdConfigLoaderBase.Callback() {
                        @Override
                        public void onResult(JsonObject config, boolean hasGoodResult, String message) {
                            // title is captured per button, so the status names the config that
                            // was clicked.
                            showConfigStatus(hasGoodResult ? "stored " + title : "failed: " + message);
                        }
                    });
                }
            }));
        }
        // Always present and showing the last status, even when that status is empty.
        items.add(new BasicInfoItem("admin config", configStatus, BasicInfoItem.BasicInfoStyle.SubTitle));

        items.add(new SectionItem("self-tests"));
        items.add(new ButtonItem("Run config tests", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new suite on every click. Lines from earlier runs stay in Step.results, so new
                // lines are appended after them.
                runTest(new AdTestSuite());
            }
        }));
        for (final String adType : AD_TYPES) {
            items.add(new ButtonItem("Run " + adType + " load tests", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runTest(new AdInstanceTestGroup(adType));
                }
            }));
        }
        // A synchronizedList must be locked by hand while it is iterated, since steps may add
        // results from other threads during this loop.
        synchronized (Step.results) {
            for (String line : Step.results) {
                items.add(new BasicInfoItem(line, "", BasicInfoItem.BasicInfoStyle.SubTitle));
            }
        }
        return items;
    }

    /**
     * Each placement appears twice, once in the config section and once in the runtime section;
     * two slots give two rows in each.
     */
    void addPlacements(List<ListItem> items, String adType, List<Placement> placements) {
        items.add(new SectionItem(adType + " placements: config"));
        for (Placement placement : placements) {
            items.add(new PlacementItem(placement));
        }
        items.add(new SectionItem(adType + " placements: runtime"));
        for (Placement placement : placements) {
            items.add(new RuntimePlacementItem(placement));
        }
    }

    /**
     * The loader runs on AdManager's executor. Both outcomes end in showConfigStatus, which
     * rebuilds through the UI thread.
     */
    void loadAdminConfigs() {
        new AdConfigListLoader(AdManager.getInstance().getExecutorService()).loadAdminConfigList(new AdConfigListLoader.OnConfigListLoadedListener() {
            @Override
            public void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> list) {
                // Assigned before the status, so the rebuild that showConfigStatus starts already
                // lists the new configs.
                configList = list;
                showConfigStatus(list.size() + " configs");
            }

            @Override
            public void onError(String description) {
                showConfigStatus("failed: " + description);
            }
        });
    }

    void showConfigStatus(String status) {
        // The field is written first, so the posted rebuild reads the new value.
        configStatus = status;
        updateListOnUiThread();
    }

    /**
     * The callback fires once per step, on the main thread, after the step's first reported
     * result; the list is then rebuilt to show that result.
     */
    void runTest(Step step) {
        step.run(new Step.Callback() {
            @Override
            public void onComplete(Step s) {
                updateListOnUiThread();
            }
        });
    }
}
