/*
 * Starts WeChat payments through the WeChat open SDK. init reads the wxAppId channel parameter
 * and, if it is non-empty, creates and registers m_wxApi. pay parses signData as JSON, checks that
 * WeChat is installed and supports payment, then sends a PayReq built from the JSON fields. The
 * result arrives later in WXPayBaseEntryActivity, which reads getWxAppId and getPaymentProductId
 * from this object.
 */
package com.tortanix.channel.protocol.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.channel.framework.PayType;

import java.util.Map;

import org.json.JSONObject;

public class WxPay extends BasePay {
	
	private IWXAPI m_wxApi;
	private String m_wxAppId; 
	private final String TAG = "WxPay";
	/**
	 * Set by pay and read by the entry activity when the response arrives, so it holds the latest
	 * pay call's product id.
	 */
	private String m_productId;
	
	public static final String WX_APP_ID = "wxAppId";

	public WxPay(Activity activity) {
		super(activity);
	}
	
	@Override
	public boolean init() 
	{
		m_wxAppId = ChannelWrapper.getChannelInfo().getParam(WX_APP_ID);
		
		if (!TextUtils.isEmpty(m_wxAppId))
		{
			m_wxApi = WXAPIFactory.createWXAPI(this.m_Activity, m_wxAppId);
			m_wxApi.registerApp(m_wxAppId);
		}
		
		// Returns true even without an app id; m_wxApi then stays null, and pay ends in its catch
		// block with PAY_FAIL.
		return true;
	}

	@Override
	public String getPaymentProductId() 
	{
		return m_productId;
	}

	public String getWxAppId()
	{
		return m_wxAppId;
	}
	
	@Override
	public PayType getPayType() {
		return PayType.WeiXin;
	}

	@Override
	public void pay(Map<String, String> params) 
	{
		String signData = params.get("signData");
		m_productId = params.get("productId");
		
		String orderId = "";
		try{
			JSONObject json = new JSONObject(signData);
			orderId  = json.getString("orderid");

			if (!m_wxApi.isWXAppInstalled())
				ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_WX_NOT_INSTALLED, new BuilderData().setProductId(m_productId).setMsg("wx not installed").setOrderId(orderId));
			else if (m_wxApi.getWXAppSupportAPI()  < 0x22000001)
				ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_WX_NOT_SUPPORT_PAY, new BuilderData().setProductId(m_productId).setMsg("wx not support pay").setOrderId(orderId));
			else if (m_wxApi.registerApp(m_wxAppId))
			{
				PayReq req = new PayReq();
                req.appId = json.getString("appid");
                
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue =json.getString("package");
                req.sign = json.getString("sign");
                // extData carries the order id through WeChat so the entry activity can report it
                // with the response.
                req.extData = orderId;
                m_wxApi.sendReq(req);
			}
			else{
				ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setProductId(m_productId).setMsg("init failed").setOrderId(orderId));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from parsing, a missing field or the SDK, reports PAY_FAIL without an
			// order id, even if one was already parsed.
			ChannelManager.getInstance().onPayFinish(getPayType(), ChannelResult.PAY_FAIL, new BuilderData().setProductId(m_productId).setMsg("orderId parse failed"));
		}
	}
}
