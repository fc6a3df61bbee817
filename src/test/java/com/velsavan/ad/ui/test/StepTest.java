/*
 * Checks that a Step calls back only through the main looper, keeps just its first reported
 * result, turns an exception thrown from execute into a failing result, and that pickStep hands
 * out list entries in turn.
 */
package com.velsavan.ad.ui.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepTest {
    final List<Step> completed = new ArrayList<>();

    final Step.Callback callback = new Step.Callback() {
        @Override
        public void onComplete(Step s) {
            completed.add(s);
        }
    };

    @Before
    public void clear() {
        // Step.results is static and shared by all steps, so it is emptied before each test to
        // hold only that test's reports.
        Step.results.clear();
    }

    @Test
    public void aStepCompletesOnceOnTheMainThreadWithItsFirstReport() {
        Step step = new Step() {
            @Override
            public void execute() {
                // Only this first report counts; the later success is dropped and the callback
                // fires once.
                reportResult("load", false, "timed out");
                reportResult("load", true, "loaded late");
            }
        };
        step.run(callback);
        // run leaves the completion on the main looper, so nothing arrives until idle drains it.
        assertEquals(0, completed.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(step), completed);
        assertEquals(Arrays.asList("FAIL load: timed out"), Step.results);
    }

    @Test
    public void aStepThatThrowsFailsAndStepsArePickedInTurn() {
        Step throwing = new Step() {
            @Override
            public void execute() {
                throw new IllegalStateException("no partners");
            }
        };
        throwing.run(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(throwing), completed);
        // The step threw before reporting, so the name before the colon is empty and the message
        // is the exception's toString.
        assertEquals(Arrays.asList("FAIL : java.lang.IllegalStateException: no partners"), Step.results);

        List<Step> steps = new ArrayList<>(Arrays.asList(throwing, null));
        assertEquals(throwing, throwing.pickStep(steps));
        // The second entry is itself null; the third call, past the end of the list, also gives
        // null instead of throwing.
        assertEquals(null, throwing.pickStep(steps));
        assertEquals(null, throwing.pickStep(steps));
    }
}
