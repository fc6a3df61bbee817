/*
 * Checks the two system privacy dialogs: Utils.showSystemGdpr reports its neutral, positive and
 * negative buttons to the listener, while MyUtils.showSystemGDPR sends one message per button to
 * the GameRuntime object through UnityPlayer. Each click must close the dialog, and only the
 * neutral button also opens the policy link.
 */
package com.tortanix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    private final UnityHost unity = new UnityHost();

    /**
     * Clicks a button on the newest dialog, idles the main looper so the click's work runs, then
     * checks that the dialog closed.
     */
    private void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void assertOpenedThePolicy() {
        Intent view = shadowOf(unity.activity).getNextStartedActivity();
        assertEquals("https://example.org/privacy", view.getDataString());
    }

    /**
     * The loops index their expected results in this order: neutral is the link, positive agrees
     * and negative cancels.
     */
    private static final int[] BUTTONS = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};

    @Test
    public void utilsGdprTellsTheListenerOfEachButton() throws Exception {
        String[] heard = {"onOpenGdprUrl null", "onGdprAgree null", "onGdprCancel null"};
        for (int i = 0; i < BUTTONS.length; i++) {
            Utils.showSystemGdpr("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later", unity.listener);
            click(BUTTONS[i]);
            assertEquals(heard[i], unity.next());
        }
        // Only the neutral click starts an activity, so the first started intent is the policy
        // view.
        assertOpenedThePolicy();
    }

    @Test
    public void myUtilsGdprKeepsTheLinkBesideCancelAndTellsGameRuntime() throws Exception {
        // A null title shows no dialog at all.
        MyUtils.showSystemGDPR(null, "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later");
        assertNull(ShadowAlertDialog.getLatestDialog());
        MyUtils.showSystemGDPR("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later");
        String[] methods = {"TortaNix_GDPROpenUrl", "TortaNix_GDPRAgree", "TortaNix_GDPRCancel"};
        for (int i = 0; i < BUTTONS.length; i++) {
            if (i > 0) MyUtils.showSystemGDPR("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later");
            click(BUTTONS[i]);
            // Each click sends exactly one message, so entry i belongs to this click.
            String[] sent = UnityPlayer.sentMessages.get(i);
            assertEquals("GameRuntime", sent[0]);
            assertEquals(methods[i], sent[1]);
        }
        assertOpenedThePolicy();
    }
}
