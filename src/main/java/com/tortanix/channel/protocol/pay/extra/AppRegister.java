/*
 * Broadcast receiver that registers the app with WeChat using the app id held by the running
 * WeChat pay handler. It walks from ChannelManager's current protocol to OfficialProtocol and then
 * to its WeiXin handler, returning silently when either is missing. Registration happens only when
 * WxPay.init has stored a non-empty app id.
 */
package com.tortanix.channel.protocol.pay.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelProtocol;
import com.tortanix.channel.framework.PayType;
import com.tortanix.channel.protocol.OfficialProtocol;
import com.tortanix.channel.protocol.pay.BasePay;
import com.tortanix.channel.protocol.pay.WxPay;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        ChannelProtocol protocol = ChannelManager.getInstance().getProtocol();
        if (protocol == null)
            return;
            
        // Assumes the active protocol is OfficialProtocol; any other protocol type makes this cast
        // throw ClassCastException.
        OfficialProtocol pro = (OfficialProtocol)protocol;
        if (pro == null)
            return ;
            
        BasePay p = pro.getPay(PayType.WeiXin);
        if (p == null)
            return ;
        
        WxPay wxpay = (WxPay)p;
        if (wxpay == null)
        	return ;
        
    	if (!TextUtils.isEmpty(wxpay.getWxAppId()))
    		msgApi.registerApp(wxpay.getWxAppId());		
	}

}
