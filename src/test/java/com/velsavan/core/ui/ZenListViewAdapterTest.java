/*
 * Checks that the adapter lets only enabled items take clicks, rebinds a passed-in row to another
 * item, and reads the caller's list live rather than a copy.
 */
package com.velsavan.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenListViewAdapterTest {
    @Test
    public void onlyEnabledRowsTakeTapsAndARefilledListShows() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> taps = new ArrayList<>();
        // A SectionItem is not enabled unless set, so only this one, after setEnabled(true),
        // handles taps.
        SectionItem tappable = new SectionItem("placement") {
            @Override
            public void onItemClick(Context c, View view) {
                taps.add("placement");
            }
        };
        tappable.setEnabled(true);
        List<ListItem> items = new ArrayList<>(List.of(new SectionItem("header"), tappable));
        ZenListViewAdapter adapter = new ZenListViewAdapter(items, context);
        ListView parent = new ListView(context);

        View header = adapter.getView(0, null, parent);
        assertFalse(adapter.isEnabled(0));
        // A disabled row gets no click listener at all.
        assertFalse(header.hasOnClickListeners());
        // The header's view is passed as the recycled row, so the adapter must rebind it to the
        // tappable item for the click to reach it.
        adapter.getView(1, header, parent).performClick();
        assertEquals(List.of("placement"), taps);
        assertTrue(adapter.isEnabled(1));

        items.clear();
        items.add(new SectionItem("refilled"));
        // The adapter keeps the list itself, so clearing and refilling it changes the count
        // without a new adapter: 2 rows become 1.
        assertEquals(1, adapter.getCount());
    }
}
