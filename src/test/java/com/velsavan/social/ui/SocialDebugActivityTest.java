package com.velsavan.social.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showDebugViewNavigatesFromLoginListToInstanceDetail() throws Exception {
        TortaNixUnityActivity game = SocialTestSupport.startGame();
        LoginManager.getInstance().init(game, true);
        LoginManager.getInstance().showDebugView();
        Intent started = shadowOf(game).getNextStartedActivity();
        SocialDebugActivity debug = Robolectric.buildActivity(SocialDebugActivity.class, started).setup().get();
        BottomNavigationView navigation = debug.findViewById(R.id.a);
        assertEquals(R.id.loginList, navigation.getSelectedItemId());

        View row = ((android.view.ViewGroup) debug.findViewById(R.id.social_debug_items)).getChildAt(0);
        assertEquals("Facebook", text(row, R.id.social_item_title));
        assertEquals("isLoggedIn: false", text(row, R.id.social_item_detail));
        row.findViewById(R.id.social_item_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.loginInstanceDetail,
                Navigation.findNavController(debug, R.id.c).getCurrentDestination().getId());

        row = ((android.view.ViewGroup) debug.findViewById(R.id.social_debug_items)).getChildAt(0);
        assertEquals("isLoggedIn", text(row, R.id.social_item_title));
        assertEquals("false", text(row, R.id.social_item_detail));
        row.findViewById(R.id.social_item_button).performClick();
        assertTrue(LoginManager.getInstance().isLoggedIn(1003));
        row = ((android.view.ViewGroup) debug.findViewById(R.id.social_debug_items)).getChildAt(0);
        assertEquals("true", text(row, R.id.social_item_detail));
    }
}
