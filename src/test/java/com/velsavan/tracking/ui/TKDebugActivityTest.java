/*
 * Checks the tracking debug screen end to end under Robolectric. The test seeds a user-act event
 * on the test server and fires an only-once event, then waits until the dispatcher has both stored
 * its record and logged it. It then asks TKWrapper to show the debug view and takes the intent
 * that was started from the instrumentation of the activity TKManager holds. That intent builds
 * TKDebugActivity, whose log, registered-event and user-act panels are read. Pressing the record's
 * clear button must remove the button at once, while the key leaves the dispatcher's only-once
 * records later.
 */
package com.velsavan.tracking.ui;

import static com.velsavan.tracking.model.bo.TrackingTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.liuxingames.mystory.R;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.model.bo.TrackingTestEnv;
import com.velsavan.tracking.wrapper.TKWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TKDebugActivityTest {

    @Test
    public void showDebugViewShowsLogEventsAndRecordsAndClearsOne() throws Exception {
        // The server gets a version-3 act event for "debug-user" with only a Facebook mapping; the
        // user-act panel is later expected to show it as "debug_act@3 facebook".
        TrackingTestEnv.init().addUserActEvent("debug-user", JsonParser.parseString(
                "{\"name\":\"debug_act\",\"version\":3,\"facebook\":{\"name\":\"fb_debug_act\",\"args\":{}}}").getAsJsonObject());
        TKWrapper.trackOnlyOnceEvent("debug_once", "{}");
        // The record is awaited before its log entry, and both before the screen opens, so the
        // panels are built from state the dispatch thread has already written.
        await(() -> new ArrayList<>(TKManager.getInstance().getEventDispatcher().getOnlyOnceRecords().keySet()), "debug_once"::equals, 1);
        // the dispatch thread adds the debug log entry after it writes the record
        await(() -> TKDebugManager.getInstance().getEventLogRecorder().getEventLogs(), log -> "debug_once".equals(log.getName()), 1);

        TKWrapper.showDebugView();
        // Idling the main looper runs the posted start request, so the instrumentation has
        // recorded it before it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // TKManager keeps the activity of the test that ran init first; it starts through that one's instrumentation.
        Instrumentation instrumentation = ReflectionHelpers.getField(TKManager.getInstance().getActivity(), "mInstrumentation");
        Intent intent = ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity");
        assertEquals(TKDebugActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, which is when the panels are
        // filled from the managers.
        TKDebugActivity activity = Robolectric.buildActivity(TKDebugActivity.class, intent).setup().get();

        // Log entries show the provider in brackets before the event name; level_start is listed
        // among the registered events because the tracking config registers it.
        assertTrue(((TextView) activity.findViewById(R.id.tk_debug_event_log)).getText().toString().contains("[clientHTTP] debug_once"));
        assertTrue(((TextView) activity.findViewById(R.id.tk_debug_registered_events)).getText().toString().contains("level_start"));
        TextView userAct = activity.findViewById(R.id.tk_debug_user_act_events);
        // The user-act panel fills in after the activity is up, so each poll idles the main looper
        // before reading the text; the single-item list lets await's list predicate test it.
        assertEquals(1, await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Collections.singletonList(userAct.getText().toString());
        }, text -> text.contains("debug_act@3 facebook"), 1).size());

        LinearLayout records = activity.findViewById(R.id.tk_debug_once_records);
        Button clear = null;
        // Other records may also have buttons, so the one for debug_once is found by its "Clear "
        // label rather than by position.
        for (int i = 0; i < records.getChildCount(); i++) {
            Button button = (Button) records.getChildAt(i);
            if (button.getText().toString().equals("Clear debug_once")) clear = button;
        }
        clear.performClick();
        // indexOfChild gives -1 once the click has taken the button out of the layout.
        assertEquals(-1, records.indexOfChild(clear));
        // Removal from the dispatcher's records is awaited rather than asserted at once, because
        // it is not expected to be done when the click returns.
        assertEquals(1, await(() -> Collections.singletonList(TKManager.getInstance().getEventDispatcher().getOnlyOnceRecords().containsKey("debug_once")),
                present -> !present, 1).size());
    }
}
