/*
 * Adapts the Unity Ads SDK to AdapterBase for rewarded video spots. Static init handles configs
 * named "UnityAds": it stores each spot's zone ID in a shared map and keeps the game ID in a
 * static field. fetch calls load, which checks that both values match getParameters. The first
 * successful load initializes the SDK; later ones reattach the listener and call onFetchCompleted
 * directly. Each instance's listener forwards video start, completion, hide and fetch results to
 * AdapterBase callbacks, and show selects the stored zone before displaying.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.jalreza.common.Log;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.webapp.UnityAdsWebData;
import com.unity3d.ads.android.zone.UnityAdsZoneManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UnityAds extends AdapterBase {
    private static final String NAME = "UnityAds";

    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();

    /**
     * Holds only the last gameID that init read, since each spot overwrites it.
     */
    private static String gameId;

    /**
     * load sets it from the shared map for the current spot; when it is null, show does nothing
     * and onFetchCompleted fails.
     */
    private String zoneId;

    private int spot_no;

    private BellevioVideoRewardResult result;

    /**
     * Static, so the SDK init call is made at most once across all instances, and the flag is set
     * only after that call returns without throwing.
     */
    private static boolean initialized = false;

    public UnityAds() {

    }

    /**
     * The argument is unused; the zone comes from the last load. The user ID is passed under "sid"
     * only when set, and exceptions are logged without a failure callback.
     */
    @Override
    public void show(int spot_no) {
        try {
            if (zoneId != null) {
                HashMap<String, Object> properties = new HashMap<String, Object>();

                if (mediaUserId != null) {
                    properties.put("sid", mediaUserId);
                }

                com.unity3d.ads.android.UnityAds.setZone(zoneId);
                com.unity3d.ads.android.UnityAds.show(properties);
            }

        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume(Activity activity) {
        com.unity3d.ads.android.UnityAds.changeActivity(activity);
    }

    @Override
    public void destroy() {

    }

    /**
     * For each spot the zone ID goes into the map and the game ID overwrites the static field. An
     * exception is logged and ends processing.
     */
    public static void init(Activity activity,
                            ArrayList<BellevioVideoRewardConfig> configs,
                            String mediaUserId) {
        UnityAds.mediaUserId = mediaUserId;
        try {
            synchronized (zoneIds) {
                for (Iterator<BellevioVideoRewardConfig> c = configs.iterator(); c.hasNext(); ) {
                    BellevioVideoRewardConfig config = c.next();
                    if (config.getClassName().equals(NAME)) {
                        ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
                        for (Iterator<BellevioVideoRewardSpot> s = spots.iterator(); s.hasNext(); ) {
                            BellevioVideoRewardSpot spot = s.next();
                            int spot_no = spot.getSpot();
                            BellevioVideoRewardParam param = spot.getParam();
                            gameId = param.getParameter("gameID");
                            zoneIds.put(spot_no, param.getParameter("zoneID"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }

    }

    @Override
    public void fetch(int spot_no) {
        Log.d("UnityAds fetch " + spot_no);
        this.spot_no = spot_no;
        load();
    }

    /**
     * The local zoneId and gameId shadow the fields and hold the values from getParameters, while
     * this.zoneId comes from the map. Any null, or any mismatch between the two sources, fails the
     * spot; for example, map "z1" with parameter "z2" fails even when the game IDs match.
     */
    private void load() {
        Log.d("gameId = " + gameId);
        zoneId = zoneIds.get(spot_no);
        String zoneId = (String) getParameters().get("zoneID");
        String gameId = (String) getParameters().get("gameID");
        if (this.zoneId == null || zoneId == null || (!this.zoneId.equals(zoneId))
                || gameId == null || (UnityAds.gameId == null)
                || !UnityAds.gameId.equals(gameId)) {
            onFailed(spot_no);
            return;
        }
        try {
            if (!initialized) {
                com.unity3d.ads.android.UnityAds.init(activity, gameId, listener);
                initialized = true;
            } else {
                // Later fetches skip init; they point the SDK at this instance's listener and
                // judge readiness through onFetchCompleted and canShowZone.
                com.unity3d.ads.android.UnityAds.setListener(listener);
                listener.onFetchCompleted();
            }
        } catch (Exception e) {
            Log.e(e);
            onFailed(spot_no);
        }
    }

    /**
     * A null or empty zone falls back to the SDK's general canShow. A named zone must first be
     * known to the zone manager, otherwise the result is false.
     */
    public static boolean canShowZone(String zone) {
        boolean res = false;

        if (zone == null || zone.length() <= 0) {
            res = com.unity3d.ads.android.UnityAds.canShow();
        } else {
            UnityAdsZoneManager manager = UnityAdsWebData.getZoneManager();
            if (manager != null) {
                if (manager.getZone(zone) != null) {
                    res = com.unity3d.ads.android.UnityAds.canShow();
                }
            }
        }

        return res;
    }

    /**
     * Created once per instance, so each listener reports for its own spot and zone; the
     * setListener call in load switches the SDK to the latest instance.
     */
    IUnityAdsListener listener = new IUnityAdsListener() {

        @Override
        public void onVideoStarted() {
            Log.d("onVideoStarted");
            onStart();
        }

        @Override
        public void onVideoCompleted(String rewardItemKey, boolean skipped) {
            Log.d("onVideoCompleted skipped:" + skipped);
            // Finish is reported even when the video was skipped, but the reward only when it was
            // not.
            if (!skipped) {
                onReward();
            }
            result = new BellevioVideoRewardResult();
            onFinished(result);
        }

        @Override
        public void onShow() {
            Log.d("onShow");

        }

        @Override
        public void onHide() {
            Log.d("onHide");
            onClose();
        }

        @Override
        public void onFetchFailed() {
            Log.d("onFetchFailed");
            onFailed(spot_no);
        }

        @Override
        public void onFetchCompleted() {
            if (zoneId == null) {
                onFailed(spot_no);
            } else {
                // The zone is selected before canShowZone checks whether it can be shown.
                com.unity3d.ads.android.UnityAds.setZone(zoneId);
                if (canShowZone(zoneId)) {
                    Log.d("onFetchCompleted");
                    onLoad(spot_no);
                } else {
                    Log.d("onFetchCompleted::But error.");
                    onFailed(spot_no);
                }
            }
        }
    };
}
