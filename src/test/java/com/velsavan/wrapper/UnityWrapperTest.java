/*
 * Exercises the ad module through UnityWrapper on the single game that AdTestGame starts. Each
 * test shows ads or switches types and slots, moves the main looper forward with idle so that
 * loads and countdowns run, and reads callbacks from heard. Shows are spaced with waitShowWindow,
 * because a show within 2 s of the previous one is refused on the wall clock. Slots a test enables
 * are disabled again before it ends, so later tests start from the same ad state. Private
 * AdManager members (its constructor and activityTracker) are reached by reflection.
 */
package com.velsavan.wrapper;

import static com.velsavan.wrapper.AdTestGame.await;
import static com.velsavan.wrapper.AdTestGame.game;
import static com.velsavan.wrapper.AdTestGame.heard;
import static com.velsavan.wrapper.AdTestGame.idle;
import static com.velsavan.wrapper.AdTestGame.pressInDialog;
import static com.velsavan.wrapper.AdTestGame.waitShowWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.velsavan.ad.ActivityLifecycleTracker;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.banner.BannerManagerV2;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.bo.TestAdInstance;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The ad jobs as Unity runs them, through com.velsavan.wrapper.UnityWrapper. AdManager is a
 * process-wide singleton, so the game starts once (AdTestGame) and each test leaves the ads as it
 * found them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
    /**
     * Runs before every test: starts the game or restarts its timer, lets ads load, and clears
     * heard.
     */
    @Before
    public void start() throws Exception {
        AdTestGame.start();
    }

    @Test
    public void initSetsUpConfigPartnersPlacementsTrackingAndModule() {
        AdManager ads = AdManager.getInstance();
        // The first partner in the config must be bytedance; its express variant must be ready as
        // well.
        assertEquals("bytedance", AdConfigManager.getInstance().getAdPartnerList().get(0).name);
        assertTrue(ads.getPartnerManager().isPartnerIsReadyToUse("bytedance"));
        assertTrue(ads.getPartnerManager().isPartnerIsReadyToUse("bytedanceExpress"));
        assertNotNull(ads.getInterstitialManager().getPlacement("level_end"));
        assertTrue(ZenModuleManager.getInstance().getRegisteredModules().contains(ads));
        assertNotNull(TKProviderManager.getInstance().getProvider("adsHTTP"));
    }

    @Test
    public void initWithoutACustomizerIsRefusedBeforeAnythingStarts() throws Exception {
        // The second AdManager comes from the private constructor, so the shared singleton is
        // untouched. With a null last argument, init must not register it as a module.
        Constructor<AdManager> constructor = AdManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AdManager another = constructor.newInstance();
        another.init(game.get(), false, null);
        assertFalse(ZenModuleManager.getInstance().getRegisteredModules().contains(another));
    }

    @Test
    public void adTypesAndSlotsAreSwitchedAndKept() throws Exception {
        // A disabled type reports no ad even for its default slot. Enabling it again stores true
        // under the type's name in the ad preferences.
        UnityWrapper.setAdTypeEnabled("interstitial", false);
        assertFalse(UnityWrapper.isAdTypeEnabled("interstitial"));
        assertFalse(UnityWrapper.hasInterstitial("default"));
        UnityWrapper.setAdTypeEnabled("interstitial", true);
        assertTrue(UnityWrapper.isAdTypeEnabled("interstitial"));
        assertTrue(AdTestGame.adPreferences().getBoolean("interstitial", false));

        assertTrue(UnityWrapper.isAppOpenEnabled("default"));
        // level_end starts disabled. Enabling it stores true under "interstitial_level_end", and
        // it is disabled again so later tests find it off.
        assertFalse(UnityWrapper.isInterstitialEnabled("level_end"));
        UnityWrapper.setInterstitialEnabled("level_end", true);
        assertTrue(UnityWrapper.isInterstitialEnabled("level_end"));
        assertTrue(AdTestGame.adPreferences().getBoolean("interstitial_level_end", false));
        UnityWrapper.setInterstitialEnabled("level_end", false);
        UnityWrapper.setRewardedVideoEnabled("shop", true);
        assertTrue(UnityWrapper.isRewardedVideoEnabled("shop"));
        UnityWrapper.setRewardedVideoEnabled("shop", false);
    }

    @Test
    public void availabilityAndEcpmBeforeAndAfterTheSlotLoads() {
        assertTrue(UnityWrapper.hasAppOpen("default"));
        // Loaded default slots report their eCPM: 8 for app-open and 10 for rewarded video. The
        // disabled level_end slot reports 0.
        assertEquals(8.0f, UnityWrapper.getAppOpenEcpm("default"), 0);
        assertEquals(10.0f, UnityWrapper.getRewardedVideoEcpm("default"), 0);
        assertFalse(UnityWrapper.hasInterstitial("level_end"));
        assertEquals(0f, UnityWrapper.getInterstitialEcpm("level_end"), 0);

        UnityWrapper.setInterstitialEnabled("level_end", true);
        // the default slot answers for the named one until that one has loaded
        assertTrue(UnityWrapper.hasInterstitial("level_end"));
        // Until level_end has loaded, the default slot's 6 answers for it; five seconds later the
        // slot's own 7 is reported.
        assertEquals(6.0f, UnityWrapper.getInterstitialEcpm("level_end"), 0);
        idle(5000);
        assertEquals(7.0f, UnityWrapper.getInterstitialEcpm("level_end"), 0);
        UnityWrapper.setInterstitialEnabled("level_end", false);
    }

    @Test
    public void interstitialOpensClosesLoadsAgainAndRefusesASecondShowWithinTwoSeconds() throws Exception {
        waitShowWindow();
        UnityWrapper.showInterstitial("default", "level_3");
        // Sent within 2 s of the interstitial, this show is refused without any callback, which is
        // why exactly two entries are expected.
        UnityWrapper.showRewardedVideo("default", "too_soon");
        idle(500);
        await("interstitial opened default level_3");
        pressInDialog("Close");
        await("interstitial closed default level_3");
        assertEquals(2, heard.size());

        // level_end is off again. After a close, the default slot loads another ad within five
        // simulated seconds, reported as eCPM 6.
        assertFalse(UnityWrapper.hasInterstitial("level_end"));
        idle(5000);
        assertEquals(6.0f, UnityWrapper.getInterstitialEcpm("default"), 0);
    }

    @Test
    public void rewardedVideoRewardsAWatchedVideoInANamedSlot() throws Exception {
        UnityWrapper.setRewardedVideoEnabled("shop", true);
        // The shop slot gets five seconds to load before it is shown.
        idle(5000);
        waitShowWindow();
        UnityWrapper.showRewardedVideo("shop", "coins");
        idle(500);
        await("rewardedVideo opened shop coins");
        // The video stays open five simulated seconds before Close is pressed, and the close
        // callback must then carry the rewarded suffix.
        idle(5000);
        pressInDialog("Close");
        await("rewardedVideo closed shop coins rewarded");
        UnityWrapper.setRewardedVideoEnabled("shop", false);
    }

    @Test
    public void aShowWithNothingLoadedFailsOnce() throws Exception {
        waitShowWindow();
        // level_end is disabled, so the show fails. Waiting 200 ms and finding a single entry
        // shows the failure is reported only once.
        UnityWrapper.showInterstitial("level_end", "disabled");
        await("interstitial open_failed level_end disabled");
        Thread.sleep(200);
        assertEquals(1, heard.size());
    }

    @Test
    public void appOpenShowsUntilItsCountdownEnds() throws Exception {
        waitShowWindow();
        // The app-open ad has no button to press; idling five seconds must run out its countdown
        // and bring the closed callback.
        UnityWrapper.showAppOpen("default", "launch");
        idle(500);
        await("appOpen opened default launch");
        idle(5000);
        await("appOpen closed default launch");
    }

    @Test
    public void anAppOpenLeavesItsScreenWhenItEndsUnderAnotherActivity() throws Exception {
        // Telling the tracker the game is resumed makes it the screen the app-open view goes into,
        // which adds one child to its content.
        tracker().onActivityResumed(game.get());
        ViewGroup content = game.get().findViewById(android.R.id.content);
        int children = content.getChildCount();
        waitShowWindow();
        UnityWrapper.showAppOpen("default", "away");
        idle(500);
        await("appOpen opened default away");
        assertEquals(children + 1, content.getChildCount());
        // Another activity is resumed while the ad is up; when the countdown ends, the view must
        // still leave the game's content. The game is resumed again at the end for later tests.
        tracker().onActivityResumed(Robolectric.buildActivity(Activity.class).setup().get());
        idle(5000);
        await("appOpen closed default away");
        assertEquals(children, content.getChildCount());
        tracker().onActivityResumed(game.get());
    }

    /** The tracker that AdManager registered with the game's application, which this test's activities don't share. */
    private static ActivityLifecycleTracker tracker() throws Exception {
        Field field = AdManager.class.getDeclaredField("activityTracker");
        field.setAccessible(true);
        return (ActivityLifecycleTracker) field.get(AdManager.getInstance());
    }

    @Test
    public void appOpenWithTimeoutWaitsForTheAdOrGivesUp() throws Exception {
        waitShowWindow();
        // With the default slot loaded, the ad shows within the 3 timeout and closes after its
        // countdown.
        UnityWrapper.showAppOpenWithTimeout("default", "wait", 3);
        idle(500);
        await("appOpen opened default wait");
        idle(5000);
        await("appOpen closed default wait");

        // a slot with no ad: the wait ends without a show
        waitShowWindow();
        // The launch slot has nothing loaded. Idling and sleeping in turn move both the main
        // looper and the wall clock past the 0.3 timeout, and heard must still hold only the first
        // show's two entries.
        UnityWrapper.showAppOpenWithTimeout("launch", "no_ad", 0.3f);
        idle(200);
        Thread.sleep(400);
        idle(400);
        Thread.sleep(200);
        assertEquals(heard.toString(), 2, heard.size());
    }

    @Test
    public void bannerIsRequestedButByteDanceHasNoneToShow() {
        // The banner counts as shown once it is requested, but it is not showing, since no partner
        // fills it. Its height is 50 dp, which is 50 × density in pixels; after hiding, both read
        // 0.
        UnityWrapper.showBanner(1);
        idle(500);
        assertTrue(UnityWrapper.isAdTypeEnabled("banner"));
        assertTrue(UnityWrapper.isBannerShown());
        assertFalse(UnityWrapper.isBannerShowing());
        assertEquals(50f, UnityWrapper.getBannerHeight(), 0);
        float density = game.get().getResources().getDisplayMetrics().density;
        assertEquals(50 * density, UnityWrapper.getBannerHeightInPixels(), 0.01);
        assertEquals(50 * density, UnityWrapper.getPredefinedBannerHeightInPixels(), 0.01);
        UnityWrapper.hideBanner();
        assertFalse(UnityWrapper.isBannerShown());
        assertEquals(0f, UnityWrapper.getBannerHeight(), 0);
        assertEquals(0f, UnityWrapper.getBannerHeightInPixels(), 0);
    }

    @Test
    public void aBannerThatLoadsAfterTheShowIsHiddenWhenItsActivityIsDestroyed() throws Exception {
        // Uses a separate BannerManagerV2, initialised with null, and its own activity, so the
        // game's banner state is untouched.
        List<String> banner = new ArrayList<>();
        BannerManagerV2 banners = new BannerManagerV2();
        banners.init(null);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        banners.showBanner(0, screen);
        // The instance only records calls: cacheImpl reports success and releaseAd does nothing.
        // It is marked loaded before it is added to the placement.
        BannerInstanceV2 late = new BannerInstanceV2(TestAdInstance.unit("late", 1), null) {
            @Override
            public boolean cacheImpl() {
                return true;
            }

            @Override
            protected boolean showImpl() {
                // Returns add's result, true, so the show reports success.
                return banner.add("shown");
            }

            @Override
            public void releaseAd() {
            }

            @Override
            public void hide() {
                banner.add("hidden");
            }
        };
        late.isLoaded = true;
        banners.getPlacement().addAdInstance(late);
        // Adding the loaded instance after showBanner must show it at once; destroying the
        // activity through the tracker must then hide it, in that order.
        tracker().onActivityDestroyed(screen);
        assertEquals(List.of("shown", "hidden"), banner);
    }

    @Test
    public void timerRefillsOnlyInTheForegroundAndAResumeClosesAnOpenAd() throws Exception {
        waitShowWindow();
        UnityWrapper.showInterstitial("default", "resume");
        idle(500);
        await("interstitial opened default resume");
        // the partner never says closed: the game coming back closes the ad
        game.pause().resume();
        idle(3500);
        await("interstitial closed default resume");

        // In the background, ten seconds must not bring back a default interstitial at eCPM 6.
        // Back in the foreground, five seconds must.
        AdManager.getInstance().onBackground();
        idle(10000);
        assertFalse(UnityWrapper.hasInterstitial("default") && UnityWrapper.getInterstitialEcpm("default") == 6.0f);
        AdManager.getInstance().onForeground();
        idle(5000);
        assertEquals(6.0f, UnityWrapper.getInterstitialEcpm("default"), 0);
    }

    @Test
    public void idsAreKeptAndAdInfoDumpsEveryManager() {
        // The user id is kept by AdManager, and the Adjust id reaches TKRuntimeProperties.
        // getAdInfo must have a section for each ad type and one for the banner.
        UnityWrapper.setUserId("user-1");
        UnityWrapper.setAdjustId("adjust-1");
        assertEquals("user-1", AdManager.getInstance().getUserId());
        assertEquals("adjust-1", TKRuntimeProperties.getAdjustId());
        String info = UnityWrapper.getAdInfo();
        for (String part : new String[]{"AdType: appOpen", "AdType: interstitial", "AdType: rewardedVideo", "Banner :"}) {
            assertTrue(info, info.contains(part));
        }
    }

    @Test
    public void showEventsReachTheAdsBiServerAsImpressions() throws Exception {
        StandInServer server = StandInServer.shared();
        // The count taken first lets the loop read only the events that this test's show added.
        int before = server.eventsAt("/ad/bi/beta/ads").size();
        waitShowWindow();
        UnityWrapper.showInterstitial("default", "bi");
        idle(500);
        await("interstitial opened default bi");
        pressInDialog("Close");
        await("interstitial closed default bi");
        List<String> names = new ArrayList<>();
        // Up to 100 rounds of 20 ms sleep plus 10 ms of looper time; each round rebuilds the names
        // from the new events until the close event appears.
        for (int i = 0; i < 100 && !names.contains("interstitial_closed"); i++) {
            Thread.sleep(20);
            idle(10);
            names.clear();
            List<JsonObject> events = server.eventsAt("/ad/bi/beta/ads");
            for (JsonObject event : events.subList(before, events.size())) names.add(event.get("name").getAsString());
        }
        // A single show must be reported to the server as show, opened and closed.
        assertTrue(names.toString(), names.contains("interstitial_show") && names.contains("interstitial_opened") && names.contains("interstitial_closed"));
    }
}
