/*
 * Base for payment handlers: keeps the constructing activity in m_Activity and declares init, pay,
 * a PayType getter and a product id getter.
 */
package com.tortanix.channel.protocol.pay;

import android.app.Activity;

import com.tortanix.channel.framework.PayType;

import java.util.Map;

public abstract class BasePay {

	protected Activity m_Activity;
	
	protected BasePay(Activity activity)
	{
		m_Activity = activity;
	}
	
	public abstract boolean init();
	public abstract void pay(Map<String, String> params);
	public abstract PayType getPayType();
	public abstract String getPaymentProductId();
}
