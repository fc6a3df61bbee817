/*
 * Serves as the single entry point between the game and one channel protocol. It builds, by
 * reflection, the ChannelProtocol subclass named in the channel info, forwards the game's calls to
 * it, and passes the protocol's results back to an IChannelListener. Until
 * loadProtocolsApplication or init has built a protocol, every forwarding call does nothing or
 * returns a default (false, "", -1), except pay, which reports a failure. Each on* callback starts
 * a new thread to call the listener, so listener methods run off the caller's thread, and two
 * results sent close together can arrive in either order. With no listener set, results are
 * dropped.
 */
package com.tortanix.channel.framework;

import android.app.Activity;
import android.app.Application;

import com.tortanix.core.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class ChannelManager {
    /**
     * Created lazily on the first getInstance call and never replaced afterward.
     */
    private static ChannelManager m_Instance;
    private ChannelProtocol m_Protocol = null;
    /**
     * Set by setChannelListener; while it is null, every on* method returns without doing
     * anything.
     */
    private IChannelListener m_ChannelListener;

    public static ChannelManager getInstance() {
        if (m_Instance == null) {
            m_Instance = new ChannelManager();
        }
        return m_Instance;
    }
    
    /**
     * Whichever of this and init runs first builds the protocol. The later call reuses the same
     * instance. When no protocol can be built, both do nothing and the calls below answer as
     * without a protocol.
     */
    public void loadProtocolsApplication(Application application) {
        if (m_Protocol == null) {
            m_Protocol = createProtocol();
        }
        if (m_Protocol != null) {
            m_Protocol.initApplication(application);
        }
    }

    public void init(Activity activity) {
        if (m_Protocol == null) {
            m_Protocol = createProtocol();
        }
        if (m_Protocol != null) {
            m_Protocol.init(activity);
        }
    }

    /**
     * payInfo arrives as JSON text and is turned into a map with Utils.jsonStrToMap before it
     * reaches the protocol. Without a protocol the caller still gets an answer: PAY_FAIL with msg
     * "unknown store", sent through onPayFinish, so it arrives only when a listener is set and on
     * another thread.
     */
    public void pay(PayType payType, String payInfo) {
        if (m_Protocol != null) {
            m_Protocol.pay(payType, Utils.jsonStrToMap(payInfo));
        } else {
            onPayFinish(payType, ChannelResult.PAY_FAIL, new BuilderData().setMsg("unknown store"));
        }
    }

    public void consume(String orderId) {
        if (m_Protocol != null) {
            m_Protocol.consume(orderId);
        }
    }

    public void getUnverifiedReceiptList() {
        if (m_Protocol != null) {
            m_Protocol.getUnverifiedReceiptList();
        }
    }

    public void requestProducts(String productDefinitions) {
        if (m_Protocol != null) {
            // The array is sized to the list, so toArray fills it in place and the protocol
            // receives the definitions in list order.
            List<String> list = Utils.jsonStrToList(productDefinitions);
            String[] productDefinitionsArray = new String[list.size()];
            m_Protocol.requestProducts(list.toArray(productDefinitionsArray));
        }
    }

    public void onConsume(final ChannelResult result, final String errorMsg) {
        if (m_ChannelListener != null) {
            // A new thread per callback keeps the listener's work off the protocol's thread.
            // result.getValue() turns the enum into the number the listener gets; for example,
            // PAY_CONSUME_SUCCESS becomes 8.
            new Thread(new Runnable() {
                public void run() {
                    m_ChannelListener.onConsume(result.getValue(), errorMsg);
                }
            }).start();
        }
    }

    public void onReceiveProducts(final ChannelResult result, final String productsJson, final String errorMsg) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                public void run() {
                    m_ChannelListener.onReceiveProducts(result.getValue(), productsJson, errorMsg);
                }
            }).start();
        }
    }

    /**
     * The data fields are delivered as the JSON text built by BuilderData.toString. An unknown
     * (null) pay type still reaches the listener, under the name "".
     */
    public void onPayFinish(final PayType payType, final ChannelResult result, final BuilderData data) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                public void run() {
                    m_ChannelListener.onPayFinished(payType == null ? "" : payType.getName(), result.getValue(), data.toString());
                }
            }).start();
        }
    }

    public void onInitFinish(final ChannelResult result, final BuilderData data) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                public void run() {
                    m_ChannelListener.onInitFinished(result.getValue(), data.toString());
                }
            }).start();
        }
    }

    public void onLoginFinished(final ChannelResult result, final BuilderData data) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                public void run() {
                    m_ChannelListener.onLoginFinished(result.getValue(), data.toString());
                }
            }).start();
        }
    }

    public void onGameServiceCallBack(final ChannelResult result, final String payId) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                public void run() {
                    m_ChannelListener.onGameServiceCallBack(result.getValue(), payId);
                }
            }).start();
        }
    }

    public void onUnverifiedReceiptProducts(final PayType payType, final ChannelResult result, final String data) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                public void run() {
                    // payType must be non-null here, because its name is read without the check
                    // that onPayFinish makes.
                    m_ChannelListener.onUnverifiedReceiptProducts(payType.getName(), result.getValue(), data);
                }
            }).start();
        }
    }

    /**
     * The protocol class is named by ChannelInfo's "protocol" value and needs a no-arg
     * constructor. This returns null when no channel info or class name was read, the class is
     * missing, cannot be constructed, throws while constructing, or is not a ChannelProtocol.
     */
    private ChannelProtocol createProtocol() {
        if (ChannelWrapper.getChannelInfo() == null || ChannelWrapper.getChannelInfo().getProtocolName() == null) {
            return null;
        }
        try {
            // Class.forName loads the class by its fully qualified name, and
            // getDeclaredConstructor() selects the no-argument constructor. Each reflective
            // failure is caught, printed and turned into a null return.
            Class protocolClass = Class.forName(ChannelWrapper.getChannelInfo().getProtocolName());
            Constructor constructor = protocolClass.getDeclaredConstructor();
            Object protocolObject = constructor.newInstance();
            if (protocolObject instanceof ChannelProtocol)
                return (ChannelProtocol) protocolObject;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void pay(String payName, String payInfo) {
        // The name becomes a PayType through PayType.forName and then follows the same path as the
        // PayType overload, including the failure report when no protocol exists.
        pay(PayType.forName(payName), payInfo);
    }

    public boolean isSupportFunction(String function) {
        if (m_Protocol != null) {
            return m_Protocol.isSupportFunction(function);
        }
        return false;
    }

    public void callFunction(String function) {
        if (m_Protocol != null) {
            m_Protocol.callFunction(function);
        }
    }

    public boolean callFunctionReturnBoolean(String function){
        if(m_Protocol!=null)
        {
            // Without a protocol this answers false; with one, the Object from callFunctionReturn
            // is cast and unboxed to boolean.
            return (boolean)m_Protocol.callFunctionReturn(function);
        }
        return false;
    }

    public String callFunctionReturnString(String function){
        if(m_Protocol!=null)
        {
            return (String) m_Protocol.callFunctionReturn(function);
        }
        return "";
    }

    public int callFunctionReturnInt(String function){
        if(m_Protocol!=null)
        {
            // -1 is the answer when no protocol exists; otherwise the returned Object is cast and
            // unboxed to int.
            return (int) m_Protocol.callFunctionReturn(function);
        }
        return -1;
    }

    public void callFunctionMap(String function, String args){
        if (m_Protocol!=null){
            m_Protocol.callFunctionMap(function, args);
        }
    }

    public void checkInit() {
        if (m_Protocol != null) {
            m_Protocol.checkInit();
        }
    }

    public void enterMain() {
        if (m_Protocol != null) {
            m_Protocol.enterMain();
        }
    }

    public String getPackageId() {
        // Reads the Android package name from ChannelWrapper's context, not the packageId value
        // parsed into ChannelInfo.
        return ChannelWrapper.getContext().getPackageName();
    }
    public String getPackageCodes() {
        // Unlike the protocol-backed calls, this and getChannelParams read ChannelInfo directly
        // without a null check, so the channel info must already be loaded.
        return ChannelWrapper.getChannelInfo().getPackageCodes();
    }

    public String ChannelName(){
        // Gives the protocol's channel name, which prefers the sub-channel name, or "" when there
        // is no protocol.
        if (m_Protocol != null) {
            return m_Protocol.getChannelName();
        }
        return "";
    }
    public String getChannelParams() {
        // The map already holds the main and sub-channel params merged by ChannelInfo.parseData,
        // so the JSON text carries both.
        Map<String, String> params = ChannelWrapper.getChannelInfo().getParams();
        if (params != null) {
            return Utils.mapToJsonStr(params);
        }
        return "";
    }

    public ChannelProtocol getProtocol() {
        return m_Protocol;
    }

    public void setChannelListener(IChannelListener listener) {
        m_ChannelListener = listener;
    }
}
