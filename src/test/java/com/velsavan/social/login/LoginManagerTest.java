/*
 * Tests LoginManager with platform code 1003, the code these tests expect to be supported, after
 * SocialTestSupport has reset the singleton. Every callback answer is kept as suc:res in call
 * order, so the assertions index answers by position. The tests cover a login, logout and
 * login-again cycle, refusal of an unregistered code, and how validateModule reports bad
 * login_config entries.
 */
package com.velsavan.social.login;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.social.SocialTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private static final int FACEBOOK = 1003;
    private Activity game;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer as suc and res joined by a colon, for example true followed by the login
     * data.
     */
    private final SocialCallback callback = new SocialCallback() {
        @Override
        public void onOperationFinished(boolean suc, String res) {
            answers.add(suc + ":" + res);
        }
    };
    private final LoginManager manager = LoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        game = SocialTestSupport.startGame();
    }

    @Test
    public void facebookLoginRoundTrip() {
        manager.init(game, true);
        assertTrue(manager.isSupport(FACEBOOK));
        assertFalse(manager.isLoggedIn(FACEBOOK));
        assertNull(manager.getUserId(FACEBOOK));

        // Login finishes before the call returns: the logged-in state and the first answer are
        // already present.
        assertTrue(manager.login(FACEBOOK, callback, game));
        assertTrue(manager.isLoggedIn(FACEBOOK));
        String userId = manager.getUserId(FACEBOOK);
        assertNotNull(userId);
        assertEquals("true:" + manager.getLoginData(FACEBOOK), answers.get(0));
        assertTrue(manager.getLoginData(FACEBOOK).contains(userId));

        // The platform is registered but does not offer these calls, so each answers false with
        // the not-support message.
        manager.getUserInfo(FACEBOOK, callback);
        manager.getFriendsInfo(FACEBOOK, callback);
        assertEquals("false:getUserInfo failed because platform not support.", answers.get(1));
        assertEquals("false:getFriendsInfo failed because platform not support.", answers.get(2));

        manager.logout(FACEBOOK);
        assertFalse(manager.isLoggedIn(FACEBOOK));
        assertNull(manager.getLoginData(FACEBOOK));
        // Logging in again after logout gives the same user id.
        manager.login(FACEBOOK, callback, game);
        assertEquals(userId, manager.getUserId(FACEBOOK));
        assertTrue(manager.validateModule().getIssues().isEmpty());
    }

    @Test
    public void unknownPlatformIsRefusedAndAnswered() {
        manager.init(game, true);
        assertFalse(manager.isSupport(5));
        // Code 5 was never registered, so the answers say 5 is not init rather than not supported.
        assertFalse(manager.login(5, callback, game));
        assertFalse(manager.isLoggedIn(5));
        assertNull(manager.getUserId(5));
        manager.getUserInfo(5, callback);
        manager.getFriendsInfo(5, callback);
        assertEquals("false:getUserInfo failed because 5 not init.", answers.get(0));
        assertEquals("false:getFriendsInfo failed because 5 not init.", answers.get(1));
    }

    @Test
    public void badPlatformEntriesAreReportedAndTheRestRegistered() throws Exception {
        // There are three entries. Type 7 is unknown, the first 1003 lacks a class, and the second
        // 1003 is complete. The bad entries become issues and the complete one is still
        // registered.
        SocialTestSupport.setConfig("{\"login_config\":{\"platforms\":[{\"type\":7},{\"type\":1003},"
                + "{\"type\":1003,\"class\":\"com.velsavan.social.facebook.FacebookLoginInstance\"}]}}");
        manager.init(game, true);
        assertTrue(manager.isSupport(FACEBOOK));
        List<String> titles = new ArrayList<>();
        for (ZenModuleValidationResult.Issue issue : manager.validateModule().getIssues()) {
            titles.add(issue.title);
        }
        // The titles list is passed as the failure message, so a missing title shows what was
        // reported instead.
        assertTrue(titles.toString(), titles.contains("loginManager unknown platform: 7"));
        assertTrue(titles.toString(), titles.contains("platform: 1003 missing .class field in config"));
    }
}
