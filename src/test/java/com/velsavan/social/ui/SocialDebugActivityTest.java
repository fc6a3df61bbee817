/*
 * Walks the login debug screen that LoginManager.showDebugView starts. The list page shows each
 * login platform with its logged-in state. Its button leads to a detail page, and the detail
 * page's button logs that platform in. text idles the main looper before reading a view, so posted
 * navigation and list updates have run and each read sees the latest state.
 */
package com.velsavan.social.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.social.R;
import com.velsavan.social.SocialTestSupport;
import com.velsavan.social.login.LoginManager;
import com.tortanix.core.TortaNixUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialDebugActivityTest {
    private static String text(SocialDebugActivity debug, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) debug.findViewById(id)).getText().toString();
    }

    @Test
    public void showDebugViewNavigatesFromLoginListToInstanceDetail() throws Exception {
        TortaNixUnityActivity game = SocialTestSupport.startGame();
        LoginManager.getInstance().init(game, true);
        LoginManager.getInstance().showDebugView();
        // The start recorded on the game activity is replayed into a built SocialDebugActivity.
        Intent started = shadowOf(game).getNextStartedActivity();
        SocialDebugActivity debug = Robolectric.buildActivity(SocialDebugActivity.class, started).setup().get();
        BottomNavigationView navigation = debug.findViewById(R.id.a);
        assertEquals(R.id.loginList, navigation.getSelectedItemId());

        // The item views show Facebook and its current state, not logged in.
        assertEquals("Facebook", text(debug, R.id.zen_listitem_title));
        assertEquals("isLoggedIn: false", text(debug, R.id.zen_listitem_detail));
        debug.findViewById(R.id.zen_listitem_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the item button moves the nav controller to loginInstanceDetail.
        assertEquals(R.id.loginInstanceDetail,
                Navigation.findNavController(debug, R.id.c).getCurrentDestination().getId());

        assertEquals("isLoggedIn", text(debug, R.id.zen_listitem_title));
        assertEquals("false", text(debug, R.id.zen_listitem_detail));
        // The detail button logs in code 1003, and after idling the detail text reads true.
        debug.findViewById(R.id.zen_listitem_button).performClick();
        assertTrue(LoginManager.getInstance().isLoggedIn(1003));
        assertEquals("true", text(debug, R.id.zen_listitem_detail));
    }
}
