/*
 * Adapts the InMobi interstitial SDK to the AdapterBase lifecycle for rewarded video spots. Static
 * init maps each spot number to a property ID from configs named "InMobi" and initializes the SDK
 * with that ID. fetch checks free storage and saves the reward info to a private file. It then
 * calls load, which builds a new IMInterstitial on the UI thread and attaches listeners that turn
 * SDK events into AdapterBase callbacks. When an incentive completes, a background thread builds a
 * signed callback URL from the distribution response, or from the saved file when that is missing,
 * and requests it up to ten times; one lock object serializes all file reads and writes.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.Sha1;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardDistResponse;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.jalreza.webview.MraidWebView;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMIncentivisedListener;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InMobi extends AdapterBase {
    private static final String NAME = "InMobi";

    /**
     * String.format fills the placeholders in the incentive listener in this order: spid and nid
     * as integers, then the URL-encoded user, the ad ID, a random reward ID, the URL-encoded
     * currency and amount, and the SHA-1 validation.
     */
    private static final String REWARDED_VIDEO_CALLBACK_URL
            = "http://vr.rewards.example/video/reward/callback/inmobi_sdk?"
            + "spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s"
            + "&rwd_currency=%s&rwd_amount=%s&validation=%s";

    /**
     * Shared by all instances and filled by init, mapping spot number to property ID; init writes
     * it while holding its monitor, but fetch and the load listener read it without locking.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> propertyIds = new HashMap<Integer, String>();

    /**
     * Guards the single reward info file, because saveRewardInfos and loadRewardInfos run on
     * different background threads.
     */
    private static final Object BELLEVIO_REWARD_INFO_FILELOCK = new Object();

    /**
     * Taken from getDistResponse, or rebuilt from the saved file by loadRewardInfos; the callback
     * thread reads it to build the URL.
     */
    private BellevioVideoRewardDistResponse dist;
    private String propertyId;
    /**
     * load replaces it with a new instance each time, so show always acts on the most recently
     * built ad.
     */
    private IMInterstitial rewardedAd;
    private int spot_no;
    private BellevioVideoRewardResult result;

    public InMobi() {
    }

    /**
     * The argument is only logged; the ad shown is whichever interstitial load built last.
     */
    @Override
    public void show(int spot_no) {
        Log.d("InMobi Show:" + spot_no);
        rewardedAd.show();
    }

    @Override
    public void pause() {
    }

    /**
     * Builds and requests a new interstitial for the current propertyId instead of reusing the
     * previous one.
     */
    @Override
    public void resume(Activity activity) {
        load();
    }

    @Override
    public void destroy() {
    }

    /**
     * The spot number and property ID are stored in fields first because load and its listeners
     * read them from there. The space check short-circuits the save: with 1 MiB or less free,
     * nothing is written and the spot fails. On success, load runs from onPostExecute on the main
     * thread.
     */
    @Override
    public void fetch(int spot_no) {
        Log.d("Inmobi fetch " + spot_no);
        propertyId = propertyIds.get(spot_no);
        this.spot_no = spot_no;

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return !hasFreeSpace() ? false : saveRewardInfos();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    // Uses the field, which differs from this call's argument if fetch was called
                    // again before the task finished.
                    onFailed(InMobi.this.spot_no);
                } else {
                    load();
                }
            }
        }.execute();
    }

    /**
     * The threshold is 1024*1024 = 1,048,576 bytes free on the partition of the app's files
     * directory; exactly that amount counts as too little.
     */
    private boolean hasFreeSpace() {
        return activity.getFilesDir().getFreeSpace() > (1024 * 1024);
    }

    /**
     * Handles every config whose class name is exactly "InMobi". For each spot it records the
     * propertyID and initializes the SDK with it, so the SDK is initialized once per spot, and a
     * later spot with the same number overwrites the earlier ID. An exception is logged and ends
     * the loop, leaving the spots already handled in the map.
     */
    public static void init(Activity activity,
                            ArrayList<BellevioVideoRewardConfig> configs,
                            String mediaUserId) {
        InMobi.mediaUserId = mediaUserId;
        try {
            synchronized (propertyIds) {
                for (Iterator<BellevioVideoRewardConfig> c = configs.iterator(); c.hasNext(); ) {
                    BellevioVideoRewardConfig config = c.next();
                    if (config.getClassName().equals(NAME)) {
                        ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
                        for (Iterator<BellevioVideoRewardSpot> s = spots.iterator(); s.hasNext(); ) {
                            BellevioVideoRewardSpot spot = s.next();
                            int spot_no = spot.getSpot();
                            BellevioVideoRewardParam param = spot.getParam();
                            propertyIds.put(spot_no, param.getParameter("propertyID"));
                            com.inmobi.commons.InMobi.initialize(activity, param.getParameter("propertyID"));
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(e);
        }

    }

    private void load() {

        Log.d("InMobi::load::Start");
        // Listeners are attached before loadInterstitial, so the load result is reported through
        // them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("InMobi::load::Run");
                rewardedAd = new IMInterstitial(activity, InMobi.this.propertyId);
                HashMap<String, String> paramMap = new HashMap<String, String>();
                // These request parameters send the SDK version from MraidWebView along with the
                // ad request.
                paramMap.put("tp", "c_bellevio");
                paramMap.put("tp-ver", MraidWebView.getSDKVersion());
                rewardedAd.setRequestParams(paramMap);

                rewardedAd.setIMInterstitialListener(new IMInterstitialListener() {
                    @Override
                    public void onDismissInterstitialScreen(IMInterstitial ad) {
                        Log.d("onDismissInterstitialScreen");
                        onClose();
                    }

                    @Override
                    public void onInterstitialFailed(IMInterstitial ad,
                                                     IMErrorCode errorCode) {
                        Log.d("onInterstitialFailed");
                        // Each error code is only logged; every branch then reports the spot as
                        // failed.
                        if (errorCode == IMErrorCode.DO_MONETIZE) {
                            Log.d("IMErrorCode.DO_MONETIZE");
                        } else if (errorCode == IMErrorCode.DO_NOTHING) {
                            Log.d("IMErrorCode.DO_NOTHING");
                        } else if (errorCode == IMErrorCode.INTERNAL_ERROR) {
                            Log.d("IMErrorCode.INTERNAL_ERROR");
                        } else if (errorCode == IMErrorCode.INVALID_REQUEST) {
                            Log.d("IMErrorCode.INVALID_REQUEST");
                        } else if (errorCode == IMErrorCode.NETWORK_ERROR) {
                            Log.d("IMErrorCode.NETWORK_ERROR");
                        } else if (errorCode == IMErrorCode.NO_FILL) {
                            Log.d("IMErrorCode.NO_FILL");
                        }
                        onFailed(spot_no);
                    }

                    @Override
                    public void onInterstitialInteraction(IMInterstitial ad,
                                                          Map<String, String> params) {
                        Log.d("onInterstitialInteraction");
                    }

                    @Override
                    public void onInterstitialLoaded(IMInterstitial interstitial) {
                        if (interstitial.getState() == IMInterstitial.State.READY) {
                            Log.d("onInterstitialLoaded " + spot_no);
                            // Replaces the instance property ID with the one from getParameters.
                            // The ready ad is accepted only if that ID equals the one init stored
                            // for this spot; a missing map entry or a mismatch counts as a
                            // failure.
                            InMobi.this.propertyId = (String) getParameters().get("propertyID");
                            String propertyId = InMobi.propertyIds.get(spot_no);
                            if (propertyId != null
                                    && InMobi.this.propertyId.equals(propertyId)) {
                                InMobi.this.onLoad(spot_no);
                            } else {
                                onFailed(spot_no);
                            }
                        } else {
                            Log.d("onInterstitialLoaded Failed" + spot_no);
                            onFailed(spot_no);
                        }

                    }

                    @Override
                    public void onLeaveApplication(IMInterstitial ad) {

                        Log.d("onLeaveApplication");
                        // Leaving the application is reported as a click.
                        onClicked();
                    }

                    @Override
                    public void onShowInterstitialScreen(IMInterstitial ad) {
                        Log.d("onShowInterstitialScreen");
                        onStart();
                    }
                });

                rewardedAd.setIMIncentivisedListener(new IMIncentivisedListener() {
                    @Override
                    public void onIncentCompleted(IMInterstitial ad, Map<Object, Object> rewards) {
                        Log.d("onIncentCompleted:" + rewards);
                        onReward();
                        result = new BellevioVideoRewardResult();
                        onFinished(result);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                String userAgent = Http.getUA(activity.getApplicationContext());
                                String rwd_id = UUID.randomUUID().toString();

                                // If either the in-memory response or the static user ID is
                                // missing, it falls back to the file written by fetch; if that
                                // load fails, no callback is sent.
                                dist = getDistResponse();
                                if (dist == null || InMobi.mediaUserId == null) {
                                    Log.d("Load reward info from file");
                                    if (!loadRewardInfos()) {
                                        Log.d("--> Failed to load");
                                        return;
                                    }
                                }

                                try {

                                    // The hash covers spid, nid, reward ID, currency, amount and
                                    // user ID joined in that order; for example, spid 3 and nid 7
                                    // give a string that begins "37" and is followed by the UUID.
                                    String validation = Sha1.generate(
                                            "" + dist.getSpId() + dist
                                                    .getNid() + rwd_id + dist.getCurrency() + dist
                                                    .getAmount() + InMobi.mediaUserId);

                                    String url = String.format(Locale.getDefault(), REWARDED_VIDEO_CALLBACK_URL,
                                            dist.getSpId(),
                                            dist.getNid(),
                                            URLEncoder.encode(InMobi.mediaUserId, "UTF-8"),
                                            getAdId(),
                                            rwd_id,
                                            URLEncoder.encode(dist.getCurrency(), "UTF-8"),
                                            URLEncoder.encode(dist.getAmount(), "UTF-8"),
                                            validation);
                                    Log.d("InMobi::Callback URL = " + url);

                                    // The URL goes to appendTrackUrl, prefixed by "0" and a tab,
                                    // before any attempt, and to clearSpecifiedUrl only after a
                                    // non-null response.
                                    appendTrackUrl(activity.getApplicationContext(), "0\t" + url + "\n");
                                    // Retry the reward callback up to 10 times, one minute apart
                                    int count = 0;
                                    // A null response counts as a failure. The sleep also runs
                                    // after the tenth failure, so a run where every attempt fails
                                    // waits ten minutes in total before the thread ends.
                                    while (count < 10) {
                                        String res = Http.getHttp(url, 10, userAgent);
                                        if (res != null) {
                                            Log.d("Run clearSpecifiedUrl");
                                            clearSpecifiedUrl(activity.getApplicationContext(), url);
                                            return;
                                        }

                                        try {
                                            Thread.sleep(1 * 60 * 1000);
                                        } catch (InterruptedException e) {
                                            Log.e(e);
                                        }
                                        count++;
                                    }
                                } catch (Exception e) {
                                    Log.e(e);
                                }
                            }
                        }).start();

                    }
                });

                rewardedAd.loadInterstitial();

            }
        });
    }



    /**
     * Reads the whole file into one string, joining lines with no separator, and looks up the
     * entry for the current propertyId. On success it restores the ad ID, the distribution
     * response and the static user ID. A missing file, bad JSON, a missing key or a missing field
     * returns false.
     */
    private boolean loadRewardInfos() {
        synchronized (BELLEVIO_REWARD_INFO_FILELOCK) {
            boolean result = true;

            FileInputStream fis = null;
            BufferedReader br = null;
            InputStreamReader isr = null;
            try {
                fis = activity.openFileInput("bellevio_reward_info.dat");
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                for (String line; (line = br.readLine()) != null; ) {
                    sb.append(line);
                }
                String json = sb.toString();
                Log.d("Loaded json = " + json);
                JSONObject root = new JSONObject(json);
                // The file is keyed by property ID, so an entry saved for another property is
                // treated as absent.
                if (!root.has(propertyId)) {
                    result = false;
                } else {
                    JSONObject props = root.getJSONObject(propertyId);

                    setAdId(props.getString("ifa"));

                    dist = new BellevioVideoRewardDistResponse();
                    dist.setSpId(props.getInt("spid"));
                    dist.setNid(props.getInt("nid"));
                    dist.setCurrency(props.getString("currency"));
                    dist.setAmount(props.getString("amount"));

                    setDistResponse(dist);
                    // This replaces the static user ID shared by all InMobi instances.
                    mediaUserId = props.getString("user");
                }
            } catch (Exception e) {
                result = false;
                Log.d(e);
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (Exception e) {
                    Log.d(e);
                }
            }

            return result;
        }
    }

    // Stores the reward info so the callback can still be sent if it is lost from memory
    private boolean saveRewardInfos() {
        // Each call overwrites the file, so it holds only the entry for the property fetched most
        // recently. The JSON is built by anonymous subclasses whose initializer blocks call put. A
        // null distribution response throws and returns false, which makes fetch fail the spot.
        // Because put with a null value removes the key, a null user ID or ad ID is left out, and
        // loadRewardInfos then fails on getString.
        synchronized (BELLEVIO_REWARD_INFO_FILELOCK) {
            boolean result = true;

            FileOutputStream fos = null;
            PrintWriter pw = null;

            try {
                final BellevioVideoRewardDistResponse dist = getDistResponse();
                fos = activity.openFileOutput("bellevio_reward_info.dat", Context.MODE_PRIVATE);
                JSONObject json = new JSONObject() {
                    {
                        put(propertyId, new JSONObject() {
                            {
                                put("spid", dist.getSpId());
                                put("nid", dist.getNid());
                                put("user", InMobi.mediaUserId);
                                put("ifa", getAdId());
                                put("currency", dist.getCurrency());
                                put("amount", dist.getAmount());
                            }
                        });
                    }
                };
                String jsonText = json.toString();
                Log.d("BELLEVIO_REWARD_INFO JSON = " + jsonText);
                // The text is written as UTF-8 and flushed here, before finally closes the
                // streams.
                pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
                pw.print(jsonText);
                pw.flush();
            } catch (Exception e) {
                result = false;
                Log.d(e);
            } finally {
                try {
                    // The writer was already flushed, so closing the underlying stream first does
                    // not lose the text.
                    if (fos != null) {
                        fos.close();
                    }
                    if (pw != null) {
                        pw.close();
                    }
                } catch (Exception e) {
                    Log.d(e);
                }
            }

            return result;
        }
    }

}
