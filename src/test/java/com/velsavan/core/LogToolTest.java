/*
 * Checks LogTool's formatting and null handling through Robolectric's captured log, then that
 * shareLog sends the kept log text out through a chooser.
 */
package com.velsavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogToolTest {
    @Test
    public void formatsOnlyWithArgumentsTakesNullAndSharesTheKeptLog() {
        // No arguments are given, so the %d is logged as-is instead of being treated as a format.
        LogTool.d("T", "{\"discount\":\"50%d\"}");
        LogTool.i("T", "loaded %d of %s", 3L, "ads");
        // A null message is logged as the text null rather than failing.
        LogTool.e("T", null);
        // The one-argument form uses a default tag, which shows as ZEN in the kept log checked
        // below.
        LogTool.e("no tag");
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) messages.add(item.msg);
        assertEquals(List.of("{\"discount\":\"50%d\"}", "loaded 3 of ads", "null"), messages);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogTool.shareLog(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // shareLog starts a chooser whose wrapped intent is an ACTION_SEND carrying each kept line
        // as tag, space, message, newline.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("T loaded 3 of ads\nT null\nZEN: no tag\n"));
    }
}
