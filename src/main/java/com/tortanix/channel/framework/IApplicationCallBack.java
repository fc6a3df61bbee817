/*
 * Receives application termination, forwarded by ChannelWrapper.onTerminate to each registered
 * instance.
 */
package com.tortanix.channel.framework;

public interface IApplicationCallBack {
    void onTerminate();
}
