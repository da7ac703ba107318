package com.jalreza.webview;

public class MraidWebView {
    /**
     * This is a fixed string, and getSDKVersion returns it unchanged.
     */
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Returns the library's version string.
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
