/*
 * Builds the debug screen once in onCreate from ZenModuleManager's registered modules. Each module
 * becomes a section header, a version row, one row per validation issue and an open button. The
 * finished list is handed to ZenListViewAdapter.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velsavan.core.R;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK debug screen: each registered module's name, version and validation issues, with a button
 * to the module's own debug view.
 */
public class ZenDebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zen_activity_debug);
        List<ListItem> items = new ArrayList<>();
        // The manager's list is copy-on-write, so this loop walks a snapshot; a module registered
        // meanwhile appears only when the screen is created again.
        for (final ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            items.add(new SectionItem(module.getModuleName()));
            items.add(new BasicInfoItem(getString(R.string.zen_debug_version), module.getModuleVersion(), BasicInfoItem.BasicInfoStyle.SubTitle));
            // The base ZenModule reports null: no issues.
            ZenModuleValidationResult result = module.validateModule();
            if (result != null) {
                for (ZenModuleValidationResult.Issue issue : result.getIssues()) {
                    items.add(new BasicInfoItem(issue.title, issue.detail, BasicInfoItem.BasicInfoStyle.SubTitle));
                }
            }
            // The string resource takes the module name as its format argument. The row itself
            // stays disabled, so only the button reacts to taps.
            items.add(new ButtonItem(getString(R.string.zen_debug_open, module.getModuleName()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.showDebugView();
                }
            }));
        }
        ((ListView) findViewById(R.id.zen_debug_list)).setAdapter(new ZenListViewAdapter(items, this));
    }
}
