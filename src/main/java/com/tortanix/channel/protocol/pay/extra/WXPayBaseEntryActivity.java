/*
 * Receives WeChat's payment callback and turns it into a ChannelManager.onPayFinish report.
 * onCreate finds the WxPay handler through the active OfficialProtocol, builds an IWXAPI with its
 * app id and passes the launch intent to it; onNewIntent does the same for later intents. The SDK
 * then calls onResp, which maps the pay response's errCode to verify, cancel or fail, using the
 * handler's product id and the order id echoed in extData.
 */
package com.tortanix.channel.protocol.pay.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelProtocol;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;
import com.tortanix.channel.protocol.OfficialProtocol;
import com.tortanix.channel.protocol.pay.BasePay;
import com.tortanix.channel.protocol.pay.WxPay;

public class WXPayBaseEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private final String TAG = "WxPay";
    private IWXAPI m_Api;
    /**
     * Stays null when no WeChat handler is registered; onCreate then finishes without creating
     * m_Api.
     */
    private WxPay m_Pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        ChannelProtocol protocol = ChannelManager.getInstance().getProtocol();
        if (protocol != null)
        {
            OfficialProtocol pro = (OfficialProtocol)protocol;
            if (pro != null)
            {
            	BasePay p = pro.getPay(PayType.WeiXin);
		        if (p != null)
		            m_Pay = (WxPay)p;
            }
        }
        
        // m_Api is created only when WxPay exists and has an app id. onNewIntent and onResp depend
        // on m_Api and m_Pay being set here; without them no response can come, so the activity
        // finishes at once.
        if (m_Pay != null)
        	if (!TextUtils.isEmpty(m_Pay.getWxAppId()))
        	{
        		m_Api = WXAPIFactory.createWXAPI(this, m_Pay.getWxAppId());
        		m_Api.handleIntent(this.getIntent(), this);
        	}
        if (m_Api == null)
        	finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent.
		setIntent(intent);
		if (m_Api != null)
			m_Api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, req.toString());
	}
	
	@Override
	public void onResp(BaseResp resp) 
	{
		// onResp is reached through m_Api.handleIntent, and m_Api is created only after m_Pay is
		// set, so m_Pay is non-null here.
		String productId = m_Pay.getPaymentProductId();
		
		// 5: pay response
		if (resp.getType() == 5) 
		{
        	PayResp payResp = (PayResp)resp;
			// errCode 0 means success and -2 means the user cancelled; any other code is a
			// failure, reported with the code as a string and no order id.
			if (resp.errCode == 0) 
			{
				// need to get verified order from your server.
				ChannelManager.getInstance().onPayFinish(
						 m_Pay.getPayType(), 
						 ChannelResult.PAY_VERIFY, 
						 new BuilderData().setProductId(productId).setOrderId(payResp.extData));
			}else if (resp.errCode == -2) 
				ChannelManager.getInstance().onPayFinish(
						 m_Pay.getPayType(), 
						 ChannelResult.PAY_CANCEL, 
						 new BuilderData().setProductId(productId).setMsg(resp.errStr==null ? "user cancel" : resp.errStr).setOrderId(payResp.extData));
			else 
				ChannelManager.getInstance().onPayFinish(
						m_Pay.getPayType(), ChannelResult.PAY_FAIL, 
						new BuilderData().setProductId(productId).setErrorCode("" + resp.errCode).setMsg(resp.errStr==null ? "failed" : resp.errStr));
        }
        // Finishes after every response, including non-pay ones.
        finish();
	}
}
