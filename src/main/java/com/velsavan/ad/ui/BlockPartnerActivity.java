package com.velsavan.ad.ui;

import android.app.Activity;

/**
 * Bare screen that AdManager starts; the Ad screens issue gives it its content.
 */
public class BlockPartnerActivity extends Activity {
}
