/*
 * Wraps HttpURLConnection for a plain GET that returns the body as text, and for JSON POSTs that
 * return either the body or only the status code. POSTs are built in postJsonToHttpConnection,
 * which applies caller headers, fixed JSON and platform headers, and gzips the body when ZenApp's
 * core setting enables it. Failures are logged, and callers get an empty string or -1 instead of
 * an exception. Each request method disconnects its connection in a finally block.
 */
package com.velsavan.core.network;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.util.DebuggingUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The wrapper class of http utilities.
 */
public class SimpleHTTP {

    /**
     * Gets the response string of the request to the url.
     * @param url The api url.
     * @return The response string of the request to the url.
     */
    public static String getResponseFromUrl(String url) {
        // Uses the connection's default GET method; any failure, including a status that makes
        // getInputStream throw, yields an empty string.
        HttpURLConnection urlConnection = null;
        try {
            URL link = new URL(url);
            urlConnection = (HttpURLConnection) link.openConnection();
            InputStream in = urlConnection.getInputStream();
            // Decodes with the platform default charset, reading one char at a time until read
            // returns -1.
            InputStreamReader isw = new InputStreamReader(in);

            int data = isw.read();
            StringBuilder resData = new StringBuilder();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                resData.append(current);
            }

            return resData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * Writes the string as UTF-8, flushing before closing the writer and then the underlying
     * stream.
     */
    private static void setPostRequestContent(HttpURLConnection conn, String jsonInputString) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonInputString);
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Write errors are only printed, so the caller goes on to connect and read as though the body
     * was sent.
     */
    private static void writeContentToConnection(HttpURLConnection conn, byte[] content)
    {
        try {

            OutputStream os = conn.getOutputStream();
            os.write(content);
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps any compression error in a RuntimeException.
     */
    static byte[] gzip(byte[] content) {
        GZIPOutputStream os = null;
        try {
            ByteArrayOutputStream obj = new ByteArrayOutputStream();
            os = new GZIPOutputStream(obj);
            os.write(content);
            os.flush();
            // Closing here writes the gzip trailer, which must happen before toByteArray; the
            // close in finally then has nothing left to do.
            os.close();
            return obj.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    public static String postJsonToUrl(String json, String url) {
        return postJsonToUrl(null, json, url);
    }

    /**
     * Posts the json to a specific url and gets the response string.
     * @param headers The request headers.
     * @param json The json string.
     * @param url The api url.
     * @return The response string of the request to the url.
     */
    public static String postJsonToUrl(Map<String, String> headers, String json, String url) {
        // Returns an empty string on failure, so the resp != null check below always passes for
        // this method's result.
        final String resp = getResponseFromUrlByPost(headers, json, url);
        if (DebuggingUtil.getHttpDebuggingEnabled()) {
            final StringBuilder builder = new StringBuilder();
            builder.append("postJsonToUrl:\n");
            if (headers != null) builder.append("header: " + headers.toString() + "\n");
            builder.append("url: " + url + "\n");
            builder.append("json: " + json + "\n");
            if (resp != null) builder.append("resp: " + resp + "\n");
            LogTool.d("ZEN:", builder.toString());
        }
        return resp;
    }

    /**
     * If postJsonToHttpConnection returned null, getInputStream throws, which is caught and
     * logged, and an empty string is returned.
     */
    private static String getResponseFromUrlByPost(Map<String, String> headers, String json, String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = postJsonToHttpConnection(headers, json, url);

            StringBuilder textBuilder = new StringBuilder();
            InputStream in = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            int data;
            data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                textBuilder.append(current);
            }

            return textBuilder.toString();

        } catch (Exception e) {
            LogTool.e("Http Error : ", e.getLocalizedMessage());
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return "";
    }

    public static int postJsonToUrlWithResponseCode(String json, String url) {
        return postJsonToUrlWithResponseCode(null, json, url);
    }

    /**
     * Returns null if URL parsing, opening or writing throws. getCoreSetting is null before
     * ZenApp.init, so a call made earlier throws here too and yields null.
     */
    private static HttpURLConnection postJsonToHttpConnection(Map<String, String> headers, String json, String url)
    {
        try{
            URL link= new URL(url);
            HttpURLConnection conn = (HttpURLConnection) link.openConnection();

            // header
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // request
            conn.setRequestMethod("POST");
            // Set before any body write, because HttpURLConnection only allows getOutputStream
            // when output is enabled.
            conn.setDoOutput(true);
            // These fixed headers are set after the caller's headers, so they replace any caller
            // value with the same name.
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("platform", "android");

            if(ZenApp.getInstance().getCoreSetting().isGZipEnabled() )
            {
                // The body is gzipped UTF-8 JSON and the header tells the server to inflate it;
                // the debug log reports the byte count before and after.
                conn.setRequestProperty("Content-Encoding", "gzip");
                byte[] origin = json.getBytes("UTF-8");
                byte[] zipContent = gzip(origin);
                writeContentToConnection(conn, zipContent);

                if (DebuggingUtil.getHttpDebuggingEnabled()){
                    LogTool.d("ZEN:", "post json with gzip enabled: " + origin.length + " bytes => " + zipContent.length + " bytes.");
                }
            }
            else {
                writeContentToConnection(conn, json.getBytes("UTF-8"));
            }

            conn.connect();

            return conn;

        }catch(Exception e)
        {
            LogTool.e("Http error: ", e.getLocalizedMessage());
        }
        return  null;

    }
    /**
     * Returns the HTTP status code, or -1 when the connection could not be built or reading the
     * status throws.
     */
    public static int postJsonToUrlWithResponseCode(Map<String, String> headers, String json, String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = postJsonToHttpConnection(headers, json, url);

            return urlConnection.getResponseCode();
        } catch (Exception e) {
            LogTool.e("Http Error : ", e.getLocalizedMessage());
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return -1;
    }
}
