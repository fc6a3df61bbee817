/*
 * Receives activity lifecycle, result and permission events, which ChannelWrapper forwards to
 * every registered instance in order.
 */
package com.tortanix.channel.framework;

import android.content.Intent;

public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();
}
