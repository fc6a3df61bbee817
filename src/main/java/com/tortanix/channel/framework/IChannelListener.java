/*
 * Receives the results of channel operations: init, login, pay, consume, product query, unverified
 * receipts and game service. Each reports an integer code with a message or JSON text.
 */
package com.tortanix.channel.framework;

public interface IChannelListener {
    void onInitFinished(int code, String message);

    void onLoginFinished(int code, String jsonStr);

    void onPayFinished(String payType, int code, String message);

    void onConsume(int code, String message);

    void onReceiveProducts(int code, String message, String strJson);

    void onUnverifiedReceiptProducts(String payType, int code, String message);

    void onGameServiceCallBack(int code, String message);
}
