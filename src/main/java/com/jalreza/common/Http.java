/*
 * Small HTTP helpers: the device's web user agent, and a blocking GET that logs any non-200 answer
 * or exception and returns null instead, so callers only test for null.
 */
package com.jalreza.common;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    /**
     * Returns the device's web user agent.
     */
    public static String getUA(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Sends a GET with the given timeout and user agent; returns the body when the answer is 200,
     * else null.
     */
    public static String getHttp(String url, int timeoutSeconds, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts take the same value in milliseconds, so 5 gives 5000 ms to connect and
            // 5000 ms between reads; 0 means no limit for HttpURLConnection.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("Http::" + connection.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.d(e);
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 answer and the
            // exception path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
