/*
 * Routes the framework's payment requests to one handler per PayType. init builds a WeChat and an
 * Alipay handler for the activity and stores them in m_pays. It sets m_Init only when both
 * handlers' init calls return true. pay delegates to the handler found by getPay, or reports
 * PAY_FAIL to ChannelManager when no handler is registered for that type, so init must run before
 * pay.
 */
package com.tortanix.channel.protocol;

import android.app.Activity;
import android.app.Application;

import com.tortanix.channel.framework.BuilderData;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelProtocol;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;
import com.tortanix.channel.protocol.pay.AliPay;
import com.tortanix.channel.protocol.pay.BasePay;
import com.tortanix.channel.protocol.pay.WxPay;

import java.util.HashMap;
import java.util.Map;

public class OfficialProtocol extends ChannelProtocol{
    /**
     * Filled by init; getPay returns null for any type that was not put here.
     */
    Map<PayType, BasePay> m_pays = new HashMap<PayType, BasePay>();

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
    }

    @Override
    public void init(Activity activity) 
    {
        super.init(activity);
        WxPay wx = new WxPay(activity);
        AliPay ali = new AliPay(activity);
        m_pays.put(PayType.WeiXin, wx);
        m_pays.put(PayType.AliPay, ali);

        if (wx.init() && ali.init()) {
            m_Init = true;
        }
    }

    @Override
    public void pay(PayType payType, Map<String, String> params) 
    {
        BasePay p = getPay(payType);
        if (p != null){
            p.pay(params);
        }else{
            ChannelManager.getInstance().onPayFinish(
                    payType, 
                    ChannelResult.PAY_FAIL, 
                    new BuilderData().setMsg("base pay is null"));
        }
    }

    public BasePay getPay(PayType payType)
    {
        if (m_pays.containsKey(payType))
            return m_pays.get(payType);

        return null;
    }
}
