// Stand-in for the Unity Ads SDK's campaign data: it holds the zones once fetched.
package com.unity3d.ads.android.webapp;

import com.unity3d.ads.android.zone.UnityAdsZoneManager;

public class UnityAdsWebData {
    private static UnityAdsZoneManager zoneManager;

    public static void fetch(String gameId) {
        zoneManager = new UnityAdsZoneManager(gameId);
    }

    public static UnityAdsZoneManager getZoneManager() {
        return zoneManager;
    }
}
