/*
 * Runs SimpleHTTP against a local HttpServer whose handler records the last request and answers
 * with "echo " plus the body it read. ZenApp is re-initialised with a fresh activity before each
 * test, and setGzip rewrites the application meta-data between requests to switch compression.
 * received is overwritten by every request, so each assertion reads the request just made.
 */
package com.velsavan.core.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.core.ZenApp;
import com.velsavan.core.util.CoreSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** SimpleHTTP against a server of the test's own on 127.0.0.1 that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class SimpleHTTPTest {
    private HttpServer server;
    private String url;
    /**
     * Filled on the server's thread before the reply is sent; the blocking SimpleHTTP calls return
     * only after reading that reply, so the entries are in place by then.
     */
    private final Map<String, String> received = new HashMap<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        // init sets itself up only once per process, so the flag is cleared to let this activity
        // take effect.
        ReflectionHelpers.setField(ZenApp.getInstance(), "isInited", false);
        ZenApp.getInstance().init(activity, false);
        // Port 0 lets the system pick a free port; the real one is read back into url after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            // A gzip request is inflated here so that body always holds the plain text the caller
            // sent.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
            received.put("method", exchange.getRequestMethod());
            received.put("body", new String(body.readAllBytes(), StandardCharsets.UTF_8));
            for (String name : new String[]{"Content-Type", "Content-Encoding", "platform", "X-App"}) {
                received.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            byte[] reply = ("echo " + received.get("body")).getBytes(StandardCharsets.UTF_8);
            // Path /created answers 201 and anything else 200, so a test can tell the real
            // response code is passed back.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/created") ? 201 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void setGzip(boolean enabled) {
        Bundle metaData = new Bundle();
        metaData.putBoolean(CoreSetting.GZIP_META_DATA, enabled);
        // Replaces the app's meta-data bundle in the shadow package manager; the next request sees
        // the new setting.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void postJsonSendsTheHeadersAndBodyAndReturnsTheResponse() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App", "game");
        headers.put("Content-Type", "text/plain");
        assertEquals("echo {\"score\":\"100%\"}", SimpleHTTP.postJsonToUrl(headers, "{\"score\":\"100%\"}", url));
        assertEquals("POST", received.get("method"));
        assertEquals("game", received.get("X-App"));
        // The caller's text/plain is replaced by the JSON content type, while X-App passes through
        // and a platform header of android is added.
        assertEquals("application/json; charset=utf-8", received.get("Content-Type"));
        assertEquals("android", received.get("platform"));
        assertEquals(null, received.get("Content-Encoding"));
    }

    @Test
    public void responseCodeWithGzipOnAndOff() {
        setGzip(true);
        // With gzip on, the body travels compressed yet the handler recovers the exact JSON, and
        // the extra header still arrives.
        assertEquals(201, SimpleHTTP.postJsonToUrlWithResponseCode(Map.of("X-App", "game"), "{\"level\":3}", url + "created"));
        assertEquals("gzip", received.get("Content-Encoding"));
        assertEquals("{\"level\":3}", received.get("body"));
        assertEquals("game", received.get("X-App"));

        setGzip(false);
        assertEquals(200, SimpleHTTP.postJsonToUrlWithResponseCode("{\"level\":4}", url));
        assertEquals(null, received.get("Content-Encoding"));
        assertEquals("{\"level\":4}", received.get("body"));
    }

    @Test
    public void getAndUnreachable() {
        assertEquals("echo ", SimpleHTTP.getResponseFromUrl(url));
        assertEquals("GET", received.get("method"));

        server.stop(0);
        // With the server stopped the connection fails: the string calls give an empty string and
        // the response-code call gives -1, with no exception.
        assertEquals("", SimpleHTTP.getResponseFromUrl(url));
        assertEquals("", SimpleHTTP.postJsonToUrl("{}", url));
        assertEquals(-1, SimpleHTTP.postJsonToUrlWithResponseCode("{}", url));
    }
}
