/*
 * Base for each network adapter: BellevioVideoReward creates one per loaded spot and calls setup,
 * setAdId, possibly setDistResponse, and then fetch. Subclasses implement fetch, show and the
 * lifecycle methods, and call the protected on* methods, which forward to the spot's listener;
 * onLoad also arms play, which then shows at most once per load. Static maps shared by all
 * adapters hold each spot's availability and the adapters still waiting for it. A file in app
 * storage, guarded by one lock, keeps tracking lines until clearSpecifiedUrl removes them.
 */
package com.jalreza.videoreward.mediationadapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.jalreza.common.Log;
import com.jalreza.videoreward.BellevioVideoRewardDistResponse;
import com.jalreza.videoreward.BellevioVideoRewardListener;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

/**
 * One network's adapter for one spot. Each event it reports goes, with its spot, to the spot's
 * listener.
 */
public abstract class AdapterBase {
    private static final String TRACK_FILE = "bellevio_track_url.dat";
    /**
     * One lock shared by all adapters, so within the process an append and a rewrite never
     * interleave on the file.
     */
    private static final Object TRACK_FILE_LOCK = new Object();

    /**
     * The availability the network last reported for each spot; null when none has arrived yet.
     */
    static SparseArray<Boolean> initialized = new SparseArray<Boolean>();
    /**
     * Adapters whose fetch waits for the spot's availability.
     */
    static SparseArray<AdapterBase> instances = new SparseArray<AdapterBase>();

    protected static String mediaUserId;

    protected Activity activity;
    private int spot;
    private BellevioVideoRewardParam parameters;
    private BellevioVideoRewardListener listener;
    private BellevioVideoRewardDistResponse distResponse;
    private String adId;
    /**
     * volatile so that a value set by onLoad on one thread is seen by play on another; onLoad sets
     * it and play clears it.
     */
    private volatile boolean loaded;

    public abstract void fetch(int spot);

    public abstract void show(int spot);

    public abstract void pause();

    public abstract void resume(Activity activity);

    public abstract void destroy();

    public void setup(Activity activity, int spot, BellevioVideoRewardParam parameters,
                      BellevioVideoRewardListener listener) {
        this.activity = activity;
        this.spot = spot;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * Shows the ad if one was loaded since the last show, and says whether it did.
     */
    public boolean play() {
        // Cleared before show, so a second play without a new onLoad returns false: load, then
        // play returns true, and play again returns false.
        if (!loaded) {
            return false;
        }
        loaded = false;
        show(spot);
        return true;
    }

    /**
     * Returns the spot's own parameter map, typed as a plain Map.
     */
    protected Map<String, Object> getParameters() {
        return parameters;
    }

    public BellevioVideoRewardDistResponse getDistResponse() {
        return distResponse;
    }

    public void setDistResponse(BellevioVideoRewardDistResponse distResponse) {
        this.distResponse = distResponse;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    protected void appendTrackUrl(Context context, String line) {
        synchronized (TRACK_FILE_LOCK) {
            // MODE_APPEND adds to the end of the file; no line break is added here, so the caller
            // must include one.
            writeTrackFile(context, line, Context.MODE_APPEND);
        }
    }

    protected void clearSpecifiedUrl(Context context, String url) {
        synchronized (TRACK_FILE_LOCK) {
            StringBuilder kept = new StringBuilder();
            try {
                // Drops every line that contains url anywhere in it and keeps the rest in order.
                BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput(TRACK_FILE), "UTF-8"));
                for (String line; (line = br.readLine()) != null; ) {
                    if (!line.contains(url)) {
                        kept.append(line).append('\n');
                    }
                }
                br.close();
            } catch (Exception e) {
                Log.d(e);
                // If the file cannot be read, for example because it does not exist yet, nothing
                // is rewritten.
                return;
            }
            // MODE_PRIVATE truncates the file, so afterwards it holds only the kept lines, each
            // ending in a newline.
            writeTrackFile(context, kept.toString(), Context.MODE_PRIVATE);
        }
    }

    private static void writeTrackFile(Context context, String text, int mode) {
        try {
            FileOutputStream fos = context.openFileOutput(TRACK_FILE, mode);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
            writer.write(text);
            writer.close();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    protected void onLoad(int spot) {
        // Set before the listener is told, so a play made from inside the onLoad callback already
        // finds the ad ready.
        loaded = true;
        listener.onLoad(spot);
    }

    protected void onFailed(int spot) {
        listener.onFailed(spot);
    }

    /**
     * Unlike onLoad and onFailed, these report the spot stored by setup rather than taking one as
     * an argument.
     */
    protected void onStart() {
        listener.onStart(spot);
    }

    protected void onReward() {
        listener.onReward(spot);
    }

    protected void onRewardCanceled() {
        listener.onRewardCanceled(spot);
    }

    protected void onFinished(BellevioVideoRewardResult result) {
        listener.onFinished(spot);
    }

    protected void onClose() {
        listener.onClose(spot);
    }

    /**
     * Only logs: the listener has no click event.
     */
    protected void onClicked() {
        Log.d("onClicked:" + spot);
    }
}
