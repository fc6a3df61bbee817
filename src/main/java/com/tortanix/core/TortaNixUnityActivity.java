/*
 * Host activity that sets up the channel framework each time it is created and forwards permission
 * results to NativeGallery. Activity results are only logged.
 */
package com.tortanix.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;

public class TortaNixUnityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        // Both channel objects receive this activity on every onCreate, including re-creation
        // after a configuration change.
        ChannelWrapper.init(this);
        ChannelManager.getInstance().init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is forwarded, so NativeGallery has to ignore codes it did not issue.
        NativeGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ZSA.onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
    
}
