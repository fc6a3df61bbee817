/*
 * Shows only the partner switch rows, reusing the debug list layout and the
 * PartnerSwitchItem.addPartners helper that the main debug screen also uses. Each switch writes
 * straight to the partner manager's debug switch, so there is no save step.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.velsavan.ad.R;
import com.velsavan.ad.ui.item.PartnerSwitchItem;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The partners of the config, each with its debug switch: a partner switched off makes no ads.
 */
public class BlockPartnerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_zen_ad_debug);

        List<ListItem> items = new ArrayList<>();
        // The rows are built once in onCreate, so partners added to the config later show only
        // after the screen is reopened.
        PartnerSwitchItem.addPartners(items);
        ((ListView) findViewById(R.id.ad_debug_list)).setAdapter(new ZenListViewAdapter(items, this));
    }
}
