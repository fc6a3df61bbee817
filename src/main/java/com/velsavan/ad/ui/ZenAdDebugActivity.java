/*
 * Only sets the layout. Navigation and every debug screen come from that layout's nav host and its
 * graph, so new screens are added there rather than here.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;

/**
 * The ad module's debug screen: a NavHostFragment on the graph xml/zen_ad_debug_nav, which starts
 * on ZenAdDebugFragment and leads to the placement and floors screens.
 */
public class ZenAdDebugActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_debug);
    }
}
