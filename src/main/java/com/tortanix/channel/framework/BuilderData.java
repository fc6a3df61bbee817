/*
 * Collects the string fields of one channel result through chained setters and turns them into
 * text with toString, which ChannelManager hands to the listener. toString always writes all
 * twelve keys and gives "" for any field left unset, so a reader never finds a key missing. Each
 * setter returns the same instance, so calls chain, as in new BuilderData().setMsg("init fail").
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

import com.tortanix.core.Utils;

import java.util.HashMap;
import java.util.Map;

public class BuilderData {
    /**
     * These keys name the entries in toString's output. Two differ from their setters:
     * setChannelUserId fills "channelUserId" and setUserName fills "channelUserName".
     */
    public static final String CONST_TRANSACTION_ID = "transactionId";
    public static final String CONST_ORDER_ID = "orderId";
    public static final String CONST_MSG = "msg";
    public static final String CONST_ERROR_CODE = "errorCode";
    public static final String CONST_PRICE_NUM = "priceNum";
    public static final String CONST_PRODUCT_ID = "productId";
    public static final String CONST_LOGIN_TOKEN = "loginToken";
    public static final String CONST_USER_ID = "channelUserId";
    public static final String CONST_USER_NAME = "channelUserName";
    public static final String CONST_RECEIPT = "receipt";
    public static final String CONST_PURCHASE_TOKEN = "purchaseToken";
    public static final String CONST_PLAYER_ISADULT = "playerIsAdult";


    /**
     * Every field starts null and reaches the output as "" until its setter runs; a later call to
     * the same setter replaces the earlier value.
     */
    private String m_TransactionId;
    private String m_OrderId;
    private String m_Msg;
    private String m_ErrorCode;
    private String m_PriceNum;
    private String m_ProductId;
    private String m_LoginToken;
    private String m_UserId;
    private String m_UserName;
    private String m_Receipt;
    private String m_PurchaseToken;
    private String m_PlayerIsAdult;


    public BuilderData setTransactionId(String transactionId) {
        m_TransactionId = transactionId;
        return this;
    }

    public BuilderData setOrderId(String orderId) {
        m_OrderId = orderId;
        return this;
    }

    public BuilderData setMsg(String msg) {
        m_Msg = msg;
        return this;
    }

    public BuilderData setErrorCode(String errorCode) {
        this.m_ErrorCode = errorCode;
        return this;
    }

    public BuilderData setPriceNum(String priceNum) {
        this.m_PriceNum = priceNum;
        return this;
    }

    public BuilderData setProductId(String productId) {
        this.m_ProductId = productId;
        return this;
    }

    public BuilderData setLoginToken(String token) {
        this.m_LoginToken = token;
        return this;
    }


    public BuilderData setChannelUserId(String userId) {
        m_UserId = userId;
        return this;
    }

    public BuilderData setUserName(String name) {
        m_UserName = name;
        return this;
    }

    public BuilderData setReceipt(String receipt) {
        m_Receipt = receipt;
        return this;
    }

    public BuilderData setPurchaseToken(String token) {
        m_PurchaseToken = token;
        return this;
    }

    public BuilderData setPlayerIsAdult(boolean isAdult) {
        // Stored as the text "true" or "false" so it fits the all-string map; if this is never
        // called, the key still appears, with "".
        m_PlayerIsAdult = isAdult ? "true" : "false";
        return this;
    }

    @Override
    public String toString() {
        // Example: with only setMsg("init success") called, the map holds msg = "init success" and
        // the other eleven keys as "". HashMap fixes no key order, so nothing here orders the
        // output.
        Map<String, String> data = new HashMap<String, String>();
        data.put(CONST_TRANSACTION_ID, getParam(m_TransactionId));
        data.put(CONST_ORDER_ID, getParam(m_OrderId));
        data.put(CONST_MSG, getParam(m_Msg));
        data.put(CONST_ERROR_CODE, getParam(m_ErrorCode));
        data.put(CONST_PRICE_NUM, getParam(m_PriceNum));
        data.put(CONST_PRODUCT_ID, getParam(m_ProductId));
        data.put(CONST_LOGIN_TOKEN, getParam(m_LoginToken));
        data.put(CONST_USER_ID, getParam(m_UserId));
        data.put(CONST_USER_NAME, getParam(m_UserName));
        data.put(CONST_RECEIPT, getParam(m_Receipt));
        data.put(CONST_PURCHASE_TOKEN, getParam(m_PurchaseToken));
        data.put(CONST_PLAYER_ISADULT, getParam(m_PlayerIsAdult));
        return Utils.mapToJsonStr(data);
    }

    private String getParam(String data) {
        // Null and empty both become "", so a reader of the output cannot tell an unset field from
        // one set to an empty string.
        return TextUtils.isEmpty(data)?"":data;
    }
}
