// Stand-in for the Unity Ads SDK's zone manager: every named zone of the game is served.
package com.unity3d.ads.android.zone;

public class UnityAdsZoneManager {
    private final String gameId;

    public UnityAdsZoneManager(String gameId) {
        this.gameId = gameId;
    }

    public Object getZone(String zoneId) {
        return gameId == null || zoneId == null || zoneId.isEmpty() ? null : gameId + "/" + zoneId;
    }
}
