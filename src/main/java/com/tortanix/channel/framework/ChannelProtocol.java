/*
 * Serves as the base that each channel implementation extends. Only pay must be written; the other
 * hooks default to doing nothing or to reporting state. init keeps the Activity in m_Activity,
 * checkInit reports m_Init to ChannelManager as INIT_SUCCESS or INIT_FAIL, and the callFunction
 * methods dispatch a method name through ChannelWrapper.callFunctionObject with this protocol as
 * the target.
 */
package com.tortanix.channel.framework;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tortanix.core.Utils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ChannelProtocol {
    protected Activity m_Activity;
    /**
     * Nothing in this class sets m_Init or m_IsLogin to true; a subclass must do so for checkInit
     * and isLogin to report success.
     */
    protected boolean m_Init = false;
    protected boolean m_IsLogin= false;

    public String getChannelName(){
        String channelName= ChannelWrapper.getChannelInfo().getSubChannelName();
        if(TextUtils.isEmpty(channelName))
            channelName=ChannelWrapper.getChannelInfo().getChannelName();
       return channelName;
    }

    public void initApplication(Application application){

    }

    /**
     * A subclass that overrides init without calling super leaves m_Activity null unless it sets
     * the field itself.
     */
    public void init(Activity activity) {
        m_Activity = activity;
    }

    public abstract void pay(PayType payType, Map<String, String> payInfo);

    public void requestProducts(String[] productDefinitions) {

    }

    public void consume(String orderId) {

    }

    public void getUnverifiedReceiptList() {

    }

    public void checkInit() {
        if (m_Init) {
            ChannelManager.getInstance().onInitFinish(ChannelResult.INIT_SUCCESS, new BuilderData().setMsg("init success"));
        } else {
            ChannelManager.getInstance().onInitFinish(ChannelResult.INIT_FAIL, new BuilderData().setMsg("init fail"));
        }
    }

    public void enterMain() {
    }

    // Looks up a public method of this protocol by name
    public boolean isSupportFunction(String function){
        // getMethods also lists inherited public methods, including this base class's and
        // Object's, and only the name is compared. So isSupportFunction("pay") is true for every
        // protocol, whatever the parameters.
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(function)) {
                return true;
            }
        }
        return false;
    }

    public void callFunction(String function)
    {
        ChannelWrapper.callFunctionObject(this, function, null, null);
    }

    public void callFunctionMap(String function, String args){
        // The JSON text becomes a map through Utils.jsonStrToMap and goes on to the Map overload,
        // with Map.class as the parameter type.
        callFunctionMap(function, Utils.jsonStrToMap(args));
    }

    public void callFunctionMap(String function, Map<String, String> map){
        ChannelWrapper.callFunctionObject(this, function, Map.class, map);
    }

    public Object callFunctionReturn(String function) {
        return ChannelWrapper.callFunctionObject(this, function, null, null);
    }

    public boolean isLogin(){
        return m_IsLogin;
    }

    public void logout(){
        m_IsLogin=false;
    }
}
