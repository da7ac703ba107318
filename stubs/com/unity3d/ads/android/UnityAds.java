// Stand-in for the Unity Ads SDK: init fetches the campaigns; a show plays the whole video, completes
// it, then hides.
package com.unity3d.ads.android;

import android.app.Activity;

import com.unity3d.ads.android.webapp.UnityAdsWebData;

import java.util.Map;

public class UnityAds {
    /**
     * When set, the next video is skipped.
     */
    public static boolean failNext;

    private static IUnityAdsListener listener;
    private static Activity activity;
    private static String zoneId;

    /**
     * Fetches nothing over the network and reports completion at once, unlike Unity Ads, whose
     * fetch is asynchronous.
     */
    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
        UnityAdsWebData.fetch(gameId);
        listener.onFetchCompleted();
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean setZone(String zoneId) {
        UnityAds.zoneId = zoneId;
        return true;
    }

    public static boolean canShow() {
        return UnityAdsWebData.getZoneManager() != null && activity != null;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    /**
     * The options are ignored, and every callback fires before this returns.
     */
    public static boolean show(Map<String, Object> options) {
        if (!canShow()) {
            return false;
        }
        boolean skipped = failNext;
        failNext = false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(zoneId, skipped);
        listener.onHide();
        return true;
    }
}
