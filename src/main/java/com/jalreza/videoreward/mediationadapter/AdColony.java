/*
 * Bridges the AdColony rewarded-video SDK to the adapter base class. The static init reads every
 * config entry named "AdColony" and records the app ID and a two-way map between spot numbers and
 * zone IDs. On its first call it configures the SDK on the UI thread and registers an availability
 * listener and a reward listener; later calls only resume the SDK. The availability listener
 * writes each spot's state into the shared initialized map, which fetch reads. If no state exists
 * yet, fetch parks the adapter in instances and polls, and a later "available" report re-runs
 * fetch on it. show records the adapter in lastInstance so the global reward listener reaches it.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.jalreza.common.Log;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyException;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AdColony extends AdapterBase implements AdColonyAdListener {
    final private static String NAME = "AdColony";

    /**
     * One app ID is shared by all spots, and init overwrites it for each spot, so the last spot
     * processed wins.
     */
    public static String appId;
    /**
     * Maps spot number to zone ID and is filled by init; its values become the zone list passed to
     * configure.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();
    /**
     * Maps zone ID back to spot number so availability callbacks can be turned into spots; if two
     * spots share a zone ID, the later one wins.
     */
    public static HashMap<String, Integer> spots = new HashMap<String, Integer>();
    /**
     * Set before the UI-thread configure runs and cleared again if configure throws, so a later
     * init retries the configure instead of only resuming.
     */
    static boolean configured = false;
    private AdColonyV4VCAd v4vc_ad;
    private BellevioVideoRewardResult result;
    private String zoneId;
    /**
     * The adapter that showed the latest ad gets every reward callback.
     */
    static AdColony lastInstance;

    public AdColony() {
        super();
        result = new BellevioVideoRewardResult();
    }

    @Override
    public void fetch(final int spot_no) {
        // Null means the SDK has not reported on this spot yet; true or false is the last
        // availability report.
        final Boolean status = initialized.get(spot_no);
        Log.d("Adcolony:status:" + status);
        if (status == null) {
            Log.d("Adcolony::fetch Not initialized");
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Polls for about 20 seconds (2000 checks, 10 ms apart). It ends early only on
                    // a true report, because the availability listener itself re-runs fetch, so
                    // this thread only fails the spot on timeout; a false report keeps it polling.
                    for (int i = 0 ; i < 2000 ; i++) {
                        try {
                            Boolean status = initialized.get(spot_no);
                            if (status != null) {
                                if (status) {
                                    return;
                                }
                            }
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Log.e(e);
                        }
                    }
                    onFailed(spot_no);
                }
            };
            new Thread(runnable).start();
            // Parks this adapter so the availability listener can call fetch on it again once the
            // zone becomes available.
            instances.append(spot_no, this);
            return;
        }

        if (status) {
            final String zoneId = zoneIds.get(spot_no);
            this.zoneId = (String)getParameters().get("zoneID");
            // Both checks fail the fetch if the parameters no longer match what init registered.
            if (!appId.equals(getParameters().get("appID"))) {
                onFailed(spot_no);
                return;
            }
            if (this.zoneId == null || !this.zoneId.equals(zoneId)) {
                onFailed(spot_no);
                return;
            }
            onLoad(spot_no);
            return;
        }

        // Reached only when the last availability report for the spot was false.
        if (!status) {
            onFailed(spot_no);
            return;
        }
    }

    public static void init(final Activity activity, ArrayList<BellevioVideoRewardConfig> configs, final String mediaUserId) {
        try {
            // Holds the zoneIds lock while appId and both maps are rewritten from the config list.
            synchronized (zoneIds) {
                for (Iterator<BellevioVideoRewardConfig> c = configs.iterator(); c.hasNext(); ) {
                    BellevioVideoRewardConfig config = c.next();
                    if (config.getClassName().equals(NAME)) {
                        ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
                        for (Iterator<BellevioVideoRewardSpot> s = spots.iterator(); s.hasNext(); ) {
                            BellevioVideoRewardSpot spot = s.next();
                            int spot_no = spot.getSpot();
                            BellevioVideoRewardParam param = spot.getParam();
                            appId = param.getParameter("appID");
                            zoneIds.put(spot_no, param.getParameter("zoneID"));
                            AdColony.spots.put(param.getParameter("zoneID"), spot_no);
                        }
                    }
                }
            }
            if (!configured) {
                configured = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaUserId != null) {
                                com.jirbo.adcolony.AdColony.setCustomID(mediaUserId);
                            }
                            // Only zones registered before the first successful configure are
                            // passed here; zones added by later init calls reach only the resume
                            // branch.
                            com.jirbo.adcolony.AdColony.configure(activity, "version:1.0,store:google", appId, zoneIds.values().toArray(new String[0]));
                            com.jirbo.adcolony.AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener(){
                                @Override
                                public void onAdColonyAdAvailabilityChange(boolean available, String zoneID) {
                                    int spot_no = spots.get(zoneID);
                                    Log.d("onAdColonyAdAvailabilityChange:" + zoneID + ":" + spot_no + ":" + available);
                                    // Stored before the re-fetch so the re-run fetch sees true and
                                    // goes on to validate and load.
                                    initialized.put(spot_no, available);
                                    if (available) {
                                        if (instances.get(spot_no) != null) {
                                            instances.get(spot_no).fetch(spot_no);
                                            // Removed after the re-fetch so later availability
                                            // changes do not fetch for it again.
                                            instances.remove(spot_no);
                                        }
                                    }
                                }
                            });
                            com.jirbo.adcolony.AdColony.addV4VCListener(new AdColonyV4VCListener() {
                                @Override
                                public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                                    // Rewards that arrive before any show has run are dropped.
                                    if (lastInstance != null) {
                                        if (reward.success()) {
                                            lastInstance.onReward();
                                        } else {
                                            lastInstance.onRewardCanceled();
                                        }
                                    }
                                }
                            });
                        } catch (AdColonyException e) {
                            Log.e(e);
                            configured = false;
                        }
                    }
                });
            } else {
                // Later init calls only resume the SDK with the new activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            com.jirbo.adcolony.AdColony.resume(activity);
                        } catch (AdColonyException e) {
                            Log.e(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void show(int spot_no) {
        Log.d("AdColony show:" + zoneId);
        // Set before the ad is shown so the global reward listener routes this ad's reward here.
        lastInstance = this;
        // Uses the zone ID that fetch stored, so show relies on an earlier successful fetch.
        v4vc_ad = new AdColonyV4VCAd(zoneId);
        v4vc_ad.withListener(this);
        if (v4vc_ad != null) {
            v4vc_ad.show();
        }
    }

    @Override
    public void pause() {
        try {
            if (configured) {
                com.jirbo.adcolony.AdColony.pause();
            }
        } catch (AdColonyException e) {
            Log.e(e);
        }
    }

    @Override
    public void resume(Activity activity) {
        try {
            if (configured) {
                com.jirbo.adcolony.AdColony.resume(activity);
            }
        } catch (AdColonyException e) {
            Log.e(e);
        }
    }

    @Override
    public void destroy() {
        // Detaching the listener stops attempt-finished and start callbacks from reaching this
        // adapter.
        if (v4vc_ad != null) {
            v4vc_ad.withListener(null);
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // The first matching state wins. If none matches, the result keeps whatever status an
        // earlier attempt left, since one result object lives as long as the adapter.
        if (ad.shown()) {
            result.setStatus(BellevioVideoRewardResult.Status.SHOWN);
        } else if (ad.notShown()) {
            result.setStatus(BellevioVideoRewardResult.Status.NOTSHOWN);
        } else if (ad.skipped()) {
            result.setStatus(BellevioVideoRewardResult.Status.SKIPPED);
        } else if (ad.noFill()) {
            result.setStatus(BellevioVideoRewardResult.Status.NOFILL);
        } else if (ad.canceled()) {
            result.setStatus(BellevioVideoRewardResult.Status.CANCELED);
        }
        // onFinished receives the status before onClose runs.
        onFinished(result);
        onClose();
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        onStart();
    }

};
