/*
 * Fronts banner ads: it holds the persisted enabled flag, a list of banner listeners, and a
 * BannerController that does the real work. init runs once and creates a BannerManagerV2 only when
 * the config's banner2 map has an AD_PARTNER_DEFAULT entry. Until then, or without that entry,
 * every delegating method returns a neutral value (false, 0, null or no-op). It also registers
 * itself on the default EventBus, so its subscriber methods send tracking events when banner
 * instances open or are clicked.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.banner.BannerController;
import com.velsavan.ad.manager.banner.BannerManagerV2;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.util.DeviceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdBannerManager
{
	private boolean initialized = false;
	private BannerController bannerManager = null;
	private SharedPreferences preferences = null;
	/**
	 * getAdBannerListeners returns this list itself, so callers see and can change the live list.
	 * Duplicates are kept, since add does not check for them.
	 */
	private List<AdBannerListener> bannerListeners = new ArrayList<AdBannerListener>();
	private boolean enabled = false;

	public AdBannerManager(SharedPreferences preferences)
	{
		this.preferences = preferences;
		// Starts from the stored flag, false if it was never written. This line dereferences
		// preferences, so they must be non-null here.
		enabled = this.preferences.getBoolean(AdConstant.AD_TYPE_BANNER, false);
	}

	public void addAdBannerListener(AdBannerListener listener)
	{
		bannerListeners.add(listener);
	}
	public void removeAdBannerListener(AdBannerListener listener){ bannerListeners.remove(listener); }
	public List<AdBannerListener> getAdBannerListeners()
	{
		return bannerListeners;
	}

	public void init(Activity activity, AdConfigManager adConfigManager) {
		// A second call returns at once, even with another activity or config. If the first call
		// found no banner2 config, bannerManager stays null for the life of this object.
		if(initialized) {
			return;
		}

		initialized = true;
		
		Map<String, AdPlacement> banner2Map = adConfigManager.getBanner2Map();
        if(banner2Map != null && banner2Map.containsKey(AdConstant.AD_PARTNER_DEFAULT)) {
            // has banner 2 config, use banner2 logic
            LogTool.i("ZAD:Banner ->", "banner2 config detected, using banner2 logic.");
            bannerManager = new BannerManagerV2();
            bannerManager.init(this);
        }

		// The isRegistered guard stops a second registration, which EventBus rejects with an
		// exception.
		if(EventBus.getDefault().isRegistered(this) == false) {
			EventBus.getDefault().register(this);
		}
	}
	
	public synchronized boolean isEnabled()
	{
		return enabled;
	}
	public synchronized void setEnabled(boolean enabled)
	{
		// An unchanged value writes nothing. Otherwise the new value is saved under AD_TYPE_BANNER
		// with a synchronous commit.
		if(this.enabled == enabled)
			return;
		
		if(preferences == null) {
			LogTool.e(AdConstant.TAG, "AdBannerManager setEnabled, no valid sharedPreferences.");
			return;
		}
		
		this.enabled = enabled;
		
		// write store
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AdConstant.AD_TYPE_BANNER, enabled);
		editor.commit();
	}
	
	public boolean isFullWidth() {
		if(bannerManager != null)
			return bannerManager.isFullWidth();
		
		return false;
	}
	
	public boolean isStandardHeight() {
		// Comes straight from the config singleton, not from bannerManager, so it answers before
		// init too.
		return AdConfigManager.getInstance().isBannerStandardHeight();
	}
	
	public int getBannerAdSizeHeight() {
		return BannerInstance.getAdSizeBannerHeight();
	}
	
	public void cache() {
		if(bannerManager != null)
			bannerManager.cache();
	}

	public Placement getPlacement() {
		if(bannerManager == null)
			return null;

		return bannerManager.getPlacement();
	}

	public void showBanner(int whichLocation, Activity activity) {
		if(bannerManager != null)
			bannerManager.showBanner(whichLocation, activity);
	}
	
	public void hideBanner() {
		if(bannerManager != null)
			bannerManager.hideBanner();
	}

	public synchronized boolean isShown() {
		return bannerManager != null && bannerManager.isShown();
	}

	public synchronized boolean isShowing() {
		return bannerManager != null && bannerManager.isShowing();
	}
	
	public synchronized float getBannerHeight() {
		if(bannerManager == null)
			return 0;

		return bannerManager.getBannerHeight();
	}

	public synchronized float getBannerHeightInPixels()
	{
        return toPixels(getBannerHeight());
    }

    /**
     * Converts dp with the current activity's display metrics, e.g. 50 dp at density 3.0 gives 150
     * px. It returns 0 when there is no activity.
     */
    private synchronized float toPixels(float dp) {
        if(AdManager.getInstance().getActivity() == null)
            return 0;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AdManager.getInstance().getActivity().getResources().getDisplayMetrics());
    }


    public synchronized float getPredefinedBannerHeightInPixels(){
        // Tablets get a predefined height of 90 dp and other devices 50 dp, both converted to
        // pixels.
        if (DeviceTool.checkIsTablet(AdManager.getInstance().getActivity())) {
            return toPixels(90);
        } else {
            return toPixels(50);
        }
    }
	
	public boolean hasNavigationBar()
	{
		 // no permanent menu key and no physical back key means an on-screen navigation bar
		 boolean hasMenuKey = ViewConfiguration.get(AdManager.getInstance().getActivity()).hasPermanentMenuKey();
		 boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		 return !hasMenuKey && !hasBackKey;
	}
	
	public String getAdInfo()
	{
		if(bannerManager == null)
			return "\ninvalid banner manager";

		String info = bannerManager.getAdInfo();
		String pixelInfo = "\nBanner height in pixel:" + getBannerHeightInPixels();
		// Frames the controller's text between separator lines, with the pixel height appended
		// after it.
		return "\n===============================" + info + pixelInfo + "\n===============================";
	}
	
	public void printAdInfo() {
		LogTool.e("ZAD:Banner ->", this.getAdInfo());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdInstanceOpened(AdOpenedEvent event){
		// The bus carries events for every ad type; only banner events are tracked here, and this
		// handler runs on the main thread.
		if(!AdConstant.AD_TYPE_BANNER.equals(event.getAdType())){
			return;
		}

		AdInstance instance = event.getInstance();
		LogTool.i(AdConstant.TAG,"Ad opened - instance : " + event.getInstance().toString());
		new TrackingEvent("banner_opened")
				.addString("adType", AdConstant.AD_TYPE_BANNER)
				.setInstance(instance)
				.send();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdClicked(AdClickedEvent event){
		// Same banner-only filter as onAdInstanceOpened, but the event sent is banner_clicked.
		if(!AdConstant.AD_TYPE_BANNER.equals(event.getAdType())){
			return;
		}

		AdInstance instance = event.getInstance();
		LogTool.i(AdConstant.TAG,"Ad clicked - instance : " + event.getInstance().toString());
		new TrackingEvent("banner_clicked")
				.addString("adType", AdConstant.AD_TYPE_BANNER)
				.setInstance(instance)
				.send();
	}
}
