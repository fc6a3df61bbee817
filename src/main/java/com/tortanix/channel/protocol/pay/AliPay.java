/*
 * Runs an Alipay payment with the Alipay SDK's PayTask on a new thread and reports the outcome
 * through ChannelManager.onPayFinish. init only requests phone-state and storage permissions. pay
 * reads signData and productId, then the worker thread calls payV2 and maps resultStatus "9000" to
 * PAY_VERIFY, "6001" to PAY_CANCEL and any other status to PAY_FAIL.
 */
package com.tortanix.channel.protocol.pay;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay extends BasePay {

	/**
	 * Written by each pay call and read later by the worker thread when it reports.
	 */
	private String m_productId;
	private static final int PERMISSIONS_REQUEST_CODE = 1002;

	public AliPay(Activity activity) {
		super(activity);
	}

	@Override
	public boolean init() 
	{
		// The permission request is asynchronous, so init returns true without waiting for the
		// user's answer.
		requestPermission();

		return true;
	}

	@Override
	public String getPaymentProductId() 
	{
		return m_productId;
	}

	private void requestPermission() 
	{
		// check permission
		if (ContextCompat.checkSelfPermission(m_Activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(m_Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED 
				) {
			ActivityCompat.requestPermissions(m_Activity, 
					new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSIONS_REQUEST_CODE);
		}
	}

	@Override
	public PayType getPayType() {
		return PayType.AliPay;
	}

	@Override
	public void pay(final Map<String, String> params) {

		final String signData = params.get("signData");
		m_productId = params.get("productId");

		Runnable payRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				try {
					String orderId = params.get("orderId");
					PayTask alipay = new PayTask(m_Activity);
					// payV2 blocks until the Alipay flow ends and returns a status map; running it
					// here keeps it off the thread that called pay.
					Map<String, String> result = alipay.payV2(signData, true);
					// If resultStatus is absent, no onPayFinish report is made for this payment.
					if (result.containsKey("resultStatus")) {
						String status = result.get("resultStatus");
						if (TextUtils.equals(status, "9000")) {
							// 支付成功
							String s = "";
							if (result.containsKey("result")) {
								s = result.get("result");
							}

							JSONObject aliJson;
							try {
								// out_trade_no is reported as the order id and trade_no as the
								// transaction id; a malformed result or a missing key throws
								// JSONException and is reported as PAY_FAIL below.
								aliJson = (JSONObject) new JSONObject(s).get("alipay_trade_app_pay_response");
								String out_trade_no = (String) aliJson.get("out_trade_no");
								String trade_no = (String) aliJson.get("trade_no");
								ChannelManager.getInstance().onPayFinish(
										AliPay.this.getPayType(), 
										ChannelResult.PAY_VERIFY, 
										new BuilderData().setProductId(m_productId).setTransactionId(trade_no).setOrderId(out_trade_no));
							} catch (JSONException e) {
								e.printStackTrace();
								ChannelManager.getInstance().onPayFinish(
										AliPay.this.getPayType(), 
										ChannelResult.PAY_FAIL, 
										new BuilderData().setProductId(m_productId).setMsg(e.getMessage()));
							}
						} else {
							// 判断resultStatus 为非“9000”则代表可能支付失败
							String tip = "";
							if (result.containsKey("memo")) {
								tip = result.get("memo");
							}
							// memo becomes the message in both branches; only the failure report
							// also carries the raw status as its error code.
							if (TextUtils.equals(status, "6001")) {
								// 取消
								ChannelManager.getInstance().onPayFinish(
										AliPay.this.getPayType(), 
										ChannelResult.PAY_CANCEL, 
										new BuilderData().setProductId(m_productId).setMsg(tip).setOrderId(orderId));
							} else {
								ChannelManager.getInstance().onPayFinish(
										AliPay.this.getPayType(), 
										ChannelResult.PAY_FAIL, 
										new BuilderData().setProductId(m_productId).setMsg(tip).setErrorCode(status).setOrderId(orderId));
							}
						}
					}
				} catch (Exception e) {
					// Any other exception, from the SDK call or a cast, reports PAY_FAIL with the
					// exception text and no order id.
					ChannelManager.getInstance().onPayFinish(
							AliPay.this.getPayType(), 
							ChannelResult.PAY_FAIL, 
							new BuilderData().setProductId(m_productId).setMsg(e.toString()));
				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
