/*
 * Exercises Placement's ad cache directly. It checks that ready instances are ordered by ecpm,
 * that duplicates and the maxCacheCount cap are kept, and that the top ad is handed out and
 * removed. It also checks the wait between cache calls and the load timeout across a failed and a
 * retried load. Placements come from a JSON config with minCacheCount 1 and maxCacheCount 2. Tests
 * that need Placement to make ads swap in TestAdInstance's creator, and restoreCreator undoes that
 * after every test.
 */
package com.velsavan.ad.model.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.partner.AdInstanceCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    /**
     * The adunits string is pasted into the main group's array; an empty string gives a group with
     * no adunits, so ads enter only through addAdInstance.
     */
    private static Placement placement(String adunits) {
        return Placement.create("interstitial", AdPlacement.fromJSON("{\"slot\":\"default\",\"minCacheCount\":1,\"maxCacheCount\":2,"
                + "\"adunitGroup\":{\"main\":{\"adunits\":[" + adunits + "]}}}"));
    }

    @After
    public void restoreCreator() {
        AdInstanceCreator.setInstanceCreator(AdManager.getInstance().getPartnerManager());
    }

    @Test
    public void keepsTheReadyAdsByEcpmAndHandsOutTheTop() {
        Placement placement = placement("");
        TestAdInstance low = new TestAdInstance(TestAdInstance.unit("low", 1), null);
        TestAdInstance high = new TestAdInstance(TestAdInstance.unit("high", 3), null);
        low.isLoaded = high.isLoaded = true;
        placement.addAdInstance(low);
        placement.addAdInstance(high);
        // Adding the same instance again leaves the count at 2, so a duplicate is not cached
        // twice.
        placement.addAdInstance(high);
        assertEquals(2, placement.getCachedCount());
        // With the cache already at maxCacheCount 2, even an ad whose ecpm of 2 lies between the
        // cached 1 and 3 is refused.
        assertFalse(placement.checkAdInstanceCacheable(new TestAdInstance(TestAdInstance.unit("mid", 2), null)));
        assertSame(high, placement.getTopAdInstance());
        assertNull(placement.getTopAdInstance(4));

        // An instance no longer loaded is skipped by getTopAdInstance, and checkAndCacheWithTimer
        // then drops it, leaving only low.
        high.isLoaded = false;
        assertSame(low, placement.getTopAdInstance());
        placement.checkAndCacheWithTimer();
        assertEquals(1, placement.getCachedCount());

        // pickTopAdInstance removes what it returns, so after low is taken the placement is empty
        // and a second pick gives null.
        assertSame(low, placement.pickTopAdInstance());
        assertFalse(placement.hasAd());
        assertNull(placement.pickTopAdInstance());
    }

    @Test
    public void loadsAgainOnlyAfterTheCacheInterval() {
        AdInstanceCreator.setInstanceCreator(TestAdInstance.creator());
        Placement placement = placement("{\"partner\":\"test\",\"id\":\"a\",\"ecpm\":1}");
        // The test creator's load completes inside the call, so one cache call already fills the
        // placement.
        placement.cache();
        assertTrue(placement.hasAd());
        TestAdInstance ad = (TestAdInstance) placement.pickTopAdInstance();
        // The same instance is reused by later loads, as its loads counter shows below.
        ad.isLoaded = false;

        // A cache call right after the first is held back by the load interval, so loads stays 1.
        placement.cache();
        assertEquals(1, ad.loads);
        // This variant skips that wait and loads at once, raising loads to 2.
        placement.cacheWithoutLoadInterval();
        assertEquals(2, ad.loads);
        // After clearing and 61 s of looper time, a plain cache call loads again, so the interval
        // is shorter than 61 s.
        placement.clearCachedAds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        placement.cache();
        assertEquals(3, ad.loads);
    }

    @Test
    public void aFailedLoadsTimerDoesNotEndTheNextLoad() throws Exception {
        AdInstanceCreator.setInstanceCreator(TestAdInstance.creator());
        Placement placement = placement("{\"partner\":\"test\",\"id\":\"a\",\"ecpm\":1}");
        placement.cache();
        AdInstance ad = placement.pickTopAdInstance();
        // The first load starts at t = 0 and fails. After a 6 s idle the second load starts at t =
        // 6, while the first load's timer is still queued.
        ad.cache();
        ad.cacheFailed(AdError.zadCacheError(1002, "no fill"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ad.cache();
        // the timers compare wall-clock time with the load's start, which the looper's clock doesn't move
        Thread.sleep(2);
        // the first load's 10 s timeout passes 5 s into the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // At t = 11 s the first load's timer has fired, yet the second load, only 5 s old, must
        // still be loading.
        assertTrue(ad.isLoading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // At t = 17 s the second load is 11 s old, past its own 10 s timeout, so it has ended.
        assertFalse(ad.isLoading());
    }
}
