/*
 * Process-wide start-up that stores the launch time in private shared preferences. It then parses
 * channel info and loads channel protocols before any activity starts, and tears the channel
 * wrapper down on termination.
 */
package com.tortanix.core;

import androidx.multidex.MultiDexApplication;

import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;

public class TortaNixUnityApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The time this launch started, answered by MyUtils.getBootUpTime.
        getSharedPreferences(MyUtils.SDK_ShareFileName, MODE_PRIVATE).edit().putLong(MyUtils.SDK_Time, System.currentTimeMillis()).apply();

        try {
            // A failure here is printed and ignored, so protocol loading below still runs.
            ChannelWrapper.analysisChannelInfo(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChannelManager.getInstance().loadProtocolsApplication(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, not on production devices, so this
        // cleanup cannot be relied on.
        ChannelWrapper.onTerminate();
    }
}
