/*
 * Shows one ad placement at run time. The adType and adSlot arguments pick the placement from the
 * matching AdManager sub-manager, and for app-open, interstitial and rewarded-video ads the
 * fragment also registers itself as a listener. The list holds either a banner on/off switch or a
 * Show button, followed by one row per cached ad instance. A main-looper handler polls once a
 * second and rebuilds the rows when the cached count changes; onDestroyView stops the polling and
 * removes the listeners. onAdClosed turns each close into a dialog, shown at once, after one 500
 * ms retry, or on the next onResume through the static pendingCallback.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.item.AdInstanceItem;
import com.velsavan.ad.ui.item.BannerSwitchItem;
import com.velsavan.ad.ui.item.ShowButtonItem;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AdListener so that close events reach onAdClosed; onAdOpened and onAdOpenFailed
 * ignore their events.
 */
public class ZenAdRuntimePlacementFragment extends Fragment implements AdListener {
    final String tag = "ZAD: RuntimePlacementActivity";
    ListView contentList;
    ZenListViewAdapter adapter;
    List<ListItem> items;
    Placement placement;
    /**
     * Starts at 0, so the first poll rebuilds once if the placement already holds cached
     * instances, even though onViewCreated has already built them.
     */
    int lastCachedCount = 0;
    /**
     * Bound to the main looper, so refresh runs on the UI thread and may touch the list view.
     */
    final Handler refreshHandler = new Handler(Looper.getMainLooper());

    public ZenAdRuntimePlacementFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_runtime_placement, null);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The arguments must carry the keys adType and adSlot, which RuntimePlacementItem puts in;
        // a null adType throws in the switch below.
        String adType = getArguments().getString("adType");
        String slot = getArguments().getString("adSlot");

        switch (adType) {
            case "appOpen":
                placement = AdManager.getInstance().getAppOpenManager().getPlacement(slot);
                AdManager.getInstance().addAppOpenListener(this);
                break;
            case "interstitial":
                placement = AdManager.getInstance().getInterstitialManager().getPlacement(slot);
                AdManager.getInstance().addInterstitialListener(this);
                break;
            case "rewardedVideo":
                placement = AdManager.getInstance().getRewardedVideoManager().getPlacement(slot);
                AdManager.getInstance().addRewardedVideoListener(this);
                break;
            // The banner placement is looked up without the slot, and no listener is registered
            // for it.
            case "banner":
                placement = AdManager.getInstance().getBannerManager().getPlacement();
        }

        // An unknown adType leaves placement null; the view then stays empty and polling never
        // starts.
        if (placement == null) {
            LogTool.e(tag, "no valid placement is found by type:" + adType + " slot:" + slot);
            return;
        }

        // items is created once and shared with the adapter; buildItems clears and refills the
        // same list, so the adapter sees the new rows.
        items = new ArrayList<>();
        buildItems();

        contentList = root.findViewById(R.id.placement_content_list);
        adapter = new ZenListViewAdapter(items, getContext());
        contentList.setAdapter(adapter);
        scheduleRefresh();
    }

    /**
     * Posts a single refresh 1000 ms later; refresh posts the next one, so polling continues until
     * onDestroyView clears the handler.
     */
    void scheduleRefresh() {
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 1000);
    }

    void refresh() {
        // Only the count is compared, so a change in an instance's loading or ready state with the
        // same count is not redrawn here.
        if (lastCachedCount != placement.getCachedCount()) {
            buildItems();
            // Setting the same adapter again makes the ListView rebind its rows from the refilled
            // items list.
            contentList.setAdapter(adapter);
            lastCachedCount = placement.getCachedCount();
        }

        scheduleRefresh();
    }

    void buildItems() {
        items.clear();

        // Banner placements get a show/hide switch. Other placements get a Show button whose
        // action is chosen by ad type when it is clicked.
        if (placement.getAdType().equals("banner")) {
            items.add(new BannerSwitchItem(AdManager.getInstance().isBannerShown(), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        AdManager.getInstance().getBannerManager().showBanner(0, getActivity());
                    }else{
                        AdManager.getInstance().getBannerManager().hideBanner();
                    }
                }
            }));
        } else {
            items.add(new ShowButtonItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adType = placement.getAdType();
                    // Any other ad type does nothing on click.
                    switch (adType) {
                        case "appOpen":
                            AdManager.getInstance().showAppOpen(placement.getSlot(), null);
                            break;
                        case "interstitial":
                            AdManager.getInstance().showInterstitial(placement.getSlot(), null);
                            break;
                        case "rewardedVideo":
                            AdManager.getInstance().showRewardedVideo(placement.getSlot(), null);
                            break;
                    }
                }
            }));
        }

        items.add(new SectionItem("cached instances:"));
        for (AdInstance i : placement.getAdInstanceArray()) {
            items.add(new AdInstanceItem(i));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the polling loop so that no refresh touches a destroyed view; the three removals
        // undo the listener registration made in onViewCreated.
        refreshHandler.removeCallbacksAndMessages(null);
        AdManager.getInstance().removeAppOpenListener(this);
        AdManager.getInstance().removeInterstitialListener(this);
        AdManager.getInstance().removeRewardedVideoListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows a result that onAdClosed could not display; the empty OK listener means closing
        // the dialog triggers nothing else.
        if (pendingCallback == null) {
            return;
        }

        pendingCallback.showDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        pendingCallback = null;
    }

    @Override
    public void onAdOpened(String slot, String customParams) {

    }

    @Override
    public void onAdOpenFailed(String slot, String customParams) {

    }

    /**
     * Static, so a close result outlives this fragment instance and is shown by whichever instance
     * resumes or retries first. Only one result is kept, and a newer close overwrites an older one
     * that was never shown.
     */
    static AdCallbackResult pendingCallback;

    @Override
    public void onAdClosed(String slot, String customParams, boolean isRewarded) {
        pendingCallback = new AdCallbackResult(slot, customParams, isRewarded);
        // With focus the dialog appears at once. Otherwise one retry runs after 500 ms on the main
        // looper. If onResume showed it first, pendingCallback is null and the retry does nothing;
        // if the fragment has left its activity by then, the result waits for the next onResume.
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            pendingCallback.showDialog(getActivity(), null);
            pendingCallback = null;
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingCallback == null || getActivity() == null) {
                        return;
                    }

                    pendingCallback.showDialog(getActivity(), null);
                    pendingCallback = null;
                }
            }, 500);
        }
    }

    /**
     * Holds one ad-close result and shows it as a dialog that cannot be cancelled, so it stays
     * open until its positive button is pressed.
     */
    class AdCallbackResult {
        String slot;
        String customParams;
        boolean rewarded;

        public AdCallbackResult(String slot, String customParams, boolean rewarded) {
            this.slot = slot;
            this.customParams = customParams;
            this.rewarded = rewarded;
        }

        public void showDialog(Activity activity, DialogInterface.OnClickListener onOKListener) {
            // The rewarded flag picks the title and message; both messages end with the slot and
            // customParams joined by " : ".
            if (rewarded) {
                new AlertDialog.Builder(activity)
                        .setTitle("Ad Callback - With Reward")
                        .setMessage("RewardedVideo - Got Reward: " + this.slot + " : " + this.customParams)
                        .setPositiveButton("确定", onOKListener)
                        .setCancelable(false)
                        .create().show();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Ad Callback - No Reward")
                        .setMessage("AppOpen / Inter / RewardedVideo - No Reward :" + this.slot + " : " + this.customParams)
                        .setPositiveButton("确定", onOKListener)
                        .setCancelable(false)
                        .create().show();
            }
        }
    }
}
