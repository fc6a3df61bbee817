package com.tortanix.channel.framework;

import static org.junit.Assert.*;

import com.tortanix.core.TortaNixUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    @Test
    public void appStartInitialisesOfficialProtocol() {
        TortaNixUnityActivity activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        assertEquals("com.tortanix.channel.protocol.OfficialProtocol", ChannelManager.getInstance().getProtocol().getClass().getName());
    }
}
