package com.velsavan.ad.ui;

/**
 * The birthday selector; the manifest gives its orientation.
 */
public class UserBirthdaySelectorLiteActivity extends UserBirthdaySelectorPortraitActivity {
}
