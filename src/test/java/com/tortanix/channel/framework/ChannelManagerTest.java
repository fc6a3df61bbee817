/*
 * Drives the channel framework through its singleton manager under Robolectric. Each test builds
 * the game activity and installs a dynamic-proxy listener that turns every callback into a
 * "methodName [args]" string in a queue, then calls the manager and polls that queue, so each
 * assertion checks the next callback to arrive. The @After step clears the manager's static
 * instance by reflection, so the next test, or a later step of the same test, gets a fresh manager
 * that reads its protocol from the current channel info. The last test checks that sealed values
 * decrypt only under a key derived from the app's signing certificate.
 */
package com.tortanix.channel.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.tortanix.core.TortaNixUnityActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    /** A protocol a channel would ship, named by channel.json, that records what reaches it. */
    public static class RecordingProtocol extends ChannelProtocol {
        /**
         * The log is static, so it survives the manager building a new protocol instance from the
         * class name in the channel info; tests clear it before recording, or entries from earlier
         * steps would remain.
         */
        static final List<String> calls = new ArrayList<String>();
        @Override public void pay(PayType payType, Map<String, String> payInfo) { calls.add("pay " + payInfo); }
        @Override public void requestProducts(String[] products) { calls.add("products " + Arrays.toString(products)); }
        @Override public void consume(String orderId) { calls.add("consume " + orderId); }
        @Override public void getUnverifiedReceiptList() { calls.add("unverified"); }
        /**
         * level and award are not overrides; they are reached only by name, through
         * callFunctionReturnInt and callFunctionMap.
         */
        public int level() { return 7; }
        public void award(Map<String, String> args) { calls.add("award " + args); }
    }

    /**
     * A blocking queue lets next() wait for callbacks that arrive after the triggering call
     * returns, on whatever thread the manager answers.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    private TortaNixUnityActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        // Every listener method, whatever its name, is recorded as its name plus Arrays.toString
        // of its arguments, for example "onInitFinished [2000, {...}]".
        ChannelManager.getInstance().setChannelListener((IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IChannelListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                }));
    }

    @After
    public void forgetProtocol() throws Exception {
        // Nulls the private static m_Instance so getInstance builds a new manager; a test also
        // calls this mid-way to reload the protocol after parseData swaps the channel info.
        Field instance = ChannelManager.class.getDeclaredField("m_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String next() throws InterruptedException {
        // Waits up to five seconds and returns null on timeout, so a missing callback fails the
        // test instead of hanging it.
        return heard.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void appStartInitialisesOfficialProtocolWithBothPays() throws Exception {
        // With the default channel info the official protocol is loaded, and init answers code
        // 2000 with a JSON body.
        ChannelManager.getInstance().checkInit();
        assertEquals("com.tortanix.channel.protocol.OfficialProtocol", ChannelManager.getInstance().getProtocol().getClass().getName());
        String init = next();
        assertTrue(init, init.startsWith("onInitFinished [2000, "));
        // The JSON is cut from the first '{' up to, but not including, the closing ']' that
        // Arrays.toString adds.
        assertEquals("init success", new JSONObject(init.substring(init.indexOf('{'), init.length() - 1)).getString("msg"));
    }

    @Test
    public void payReachesTheListenerWithEachPaysAnswer() throws Exception {
        ChannelManager manager = ChannelManager.getInstance();
        // No PayTask answer is set up here, so the Alipay attempt reports code 2 while still
        // echoing the order and product ids from the pay JSON.
        manager.pay("Alipay", "{\"signData\":\"out_trade_no=o1\",\"productId\":\"gem\",\"orderId\":\"o1\"}");
        String ali = next();
        assertTrue(ali, ali.startsWith("onPayFinished [Alipay, 2, ") && ali.contains("\"orderId\":\"o1\"") && ali.contains("\"productId\":\"gem\""));
        // Weixin reads the order id from the JSON nested inside signData (orderid o2), echoes it
        // back as orderId and reports code 1004.
        manager.pay("Weixin", "{\"productId\":\"gem\",\"signData\":\"{\\\"orderid\\\":\\\"o2\\\"}\"}");
        String wx = next();
        assertTrue(wx, wx.startsWith("onPayFinished [Weixin, 1004, ") && wx.contains("\"orderId\":\"o2\""));
        // A pay name with no matching pay type is answered with an empty name, code 1 and a
        // message that no pay was found.
        manager.pay("Paypal", "{}");
        String unknown = next();
        assertTrue(unknown, unknown.startsWith("onPayFinished [, 1, ") && unknown.contains("base pay is null"));
    }

    @Test
    public void alipayPaidNeedsItsTradeNumbers() throws Exception {
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"o1\",\"trade_no\":\"t9\"}}");
        // answerForTest makes the next PayTask call return this map; status 9000 with a result
        // holding both trade numbers gives code 0 and the trade_no t9 as transactionId.
        PayTask.answerForTest(paid);
        ChannelManager.getInstance().pay("Alipay", "{\"signData\":\"s\",\"productId\":\"gem\"}");
        String verify = next();
        assertTrue(verify, verify.startsWith("onPayFinished [Alipay, 0, ") && verify.contains("\"transactionId\":\"t9\""));
        // The same success status with an empty result leaves no trade numbers, so the pay reports
        // code 1.
        paid.put("result", "");
        PayTask.answerForTest(paid);
        ChannelManager.getInstance().pay("Alipay", "{\"signData\":\"s\"}");
        assertTrue(next().startsWith("onPayFinished [Alipay, 1, "));
        Map<String, String> failed = new HashMap<String, String>();
        // Any other status, here 4000, also reports code 1 and passes the status through as
        // errorCode.
        failed.put("resultStatus", "4000");
        PayTask.answerForTest(failed);
        ChannelManager.getInstance().pay("Alipay", "{\"signData\":\"s\"}");
        String fail = next();
        assertTrue(fail, fail.startsWith("onPayFinished [Alipay, 1, ") && fail.contains("\"errorCode\":\"4000\""));
    }

    @Test
    public void weixinPayNeedsWellFormedSignData() throws Exception {
        // signData that is not JSON yields no order id, so the pay fails with code 1 and an
        // "orderId parse failed" message.
        ChannelManager.getInstance().pay("Weixin", "{\"signData\":\"not json\"}");
        String fail = next();
        assertTrue(fail, fail.startsWith("onPayFinished [Weixin, 1, ") && fail.contains("orderId parse failed"));
    }

    @Test
    public void channelQueriesAndReflectiveCalls() throws Exception {
        ChannelManager manager = ChannelManager.getInstance();
        // These values come from the default channel info for the official channel.
        assertEquals("official", manager.ChannelName());
        assertEquals("official", manager.getPackageCodes());
        assertEquals("com.liuxingames.mystory", manager.getPackageId());
        assertEquals("wx0000000000000000", new JSONObject(manager.getChannelParams()).getString("wxAppId"));
        // isSupportFunction and the callFunction variants name protocol methods by string: getPay
        // is supported, refund is not, and isLogin answers false.
        assertTrue(manager.isSupportFunction("getPay"));
        assertFalse(manager.isSupportFunction("refund"));
        assertFalse(manager.callFunctionReturnBoolean("isLogin"));
        assertEquals("official", manager.callFunctionReturnString("getChannelName"));
        // Calling checkInit by name runs init again, so another onInitFinished arrives.
        manager.callFunction("checkInit");
        assertTrue(next().startsWith("onInitFinished [2000, "));

        // Swapping the channel info does not change the live protocol; only a manager built after
        // forgetProtocol reads the new class name, and init runs before any request reaches it.
        ChannelWrapper.getChannelInfo().parseData("{\"channelName\":\"rec\",\"protocol\":\"" + RecordingProtocol.class.getName()
                + "\",\"packageCodes\":\"p\",\"packageId\":\"i\",\"params\":{},\"subChannelInfo\":{\"name\":\"sub\",\"params\":{\"wxAppId\":\"wx2\"}}}");
        forgetProtocol();
        manager = ChannelManager.getInstance();
        manager.init(activity);
        // Cleared after init so only the requests below are compared, in call order.
        RecordingProtocol.calls.clear();
        manager.requestProducts("[\"gem\",\"coin\"]");
        manager.consume("o1");
        manager.getUnverifiedReceiptList();
        // The JSON argument reaches the protocol as a Map, printed as {gems=5}.
        manager.callFunctionMap("award", "{\"gems\":5}");
        // This overload takes the PayType directly, and the protocol receives the JSON as a map.
        manager.pay(PayType.WeiXin, "{\"a\":\"b\"}");
        assertEquals(Arrays.asList("products [gem, coin]", "consume o1", "unverified", "award {gems=5}", "pay {a=b}"), RecordingProtocol.calls);
        assertEquals(7, manager.callFunctionReturnInt("level"));
        // With a subChannelInfo present, ChannelName reports the sub-channel name and the
        // sub-channel params are what getParam returns.
        assertEquals("sub", manager.ChannelName());
        assertEquals("wx2", ChannelWrapper.getChannelInfo().getParam("wxAppId"));
    }

    @Test
    public void aMissingProtocolClassLeavesTheChannelWithoutAProtocol() throws Exception {
        // A protocol class that cannot be loaded leaves getProtocol null and ChannelName empty,
        // and neither step throws.
        ChannelWrapper.getChannelInfo().parseData("{\"channelName\":\"gone\",\"protocol\":\"com.tortanix.channel.protocol.GoneProtocol\",\"packageCodes\":\"p\",\"packageId\":\"i\",\"params\":{}}");
        forgetProtocol();
        ChannelManager manager = ChannelManager.getInstance();
        // The application-level load runs first and then init, the same order as app start.
        manager.loadProtocolsApplication(activity.getApplication());
        manager.init(activity);
        assertNull(manager.getProtocol());
        assertEquals("", manager.ChannelName());
    }

    @Test
    public void signUtilDecryptsOnlyWhatTheSigningCertificatesKeyEncrypted() throws Exception {
        byte[] cert = Base64.decode("MIIBbTCCAROgAwIBAgIUVcz+2HezxugBgw9ofOynS52eR0swCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTUxNzM2MjFaFw0zNjEyMTIxNzM2MjFaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATJkLIPPo26cVH6+83pHjdeOngjwgtuGsQ5ogJT13SjNAETBgtl5YtjCkIvOOIYVkpYZNci12IMqp4k1wYPWNJYo1MwUTAdBgNVHQ4EFgQUVgqmxlG0qJ4LAX0/HPyQHTULAEIwHwYDVR0jBBgwFoAUVgqmxlG0qJ4LAX0/HPyQHTULAEIwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEA+BQAl5cWd7zA1TFrTNDZo73V7t3j60DSlAU3z3X5DkMCIDVBRPt+MVy7/vxkCqsCsl07j7noWHi1JYrbZ1NbcFgO", Base64.DEFAULT);
        // The package's reported signatures are replaced by this one certificate, so SignUtil
        // derives its key from these bytes.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature(cert)};
        StringBuilder sha1 = new StringBuilder();
        // The key text is the uppercase hex SHA-1 of the certificate bytes; DESKeySpec uses only
        // its first 8 bytes.
        for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) sha1.append(String.format("%02X", b));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(sha1.toString().getBytes())), new IvParameterSpec(new byte[8]));
        // Encrypts with DES/CBC/PKCS5Padding and Base64 so the round trip exercises what
        // SignUtil.decrypt reverses.
        String sealed = Base64.encodeToString(cipher.doFinal("wx-secret".getBytes()), Base64.DEFAULT);
        assertEquals("wx-secret", SignUtil.decrypt(sealed, activity));
        // Data sealed under any other key decrypts to null rather than garbage or an exception,
        // and so does input that is not sealed at all.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("0123456789ABCDEF".getBytes())), new IvParameterSpec(new byte[8]));
        assertNull(SignUtil.decrypt(Base64.encodeToString(cipher.doFinal("wx-secret-of-another-key".getBytes()), Base64.DEFAULT), activity));
        assertNull(SignUtil.decrypt("not sealed", activity));
    }
}
