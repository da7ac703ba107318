/*
 * Holds the library's static state: the activity, configs and user id that init sets, plus one
 * adapter and one listener per spot. init finds each distinct network's adapter class by name in
 * the mediationadapter package and calls its static init by reflection. load builds a new adapter
 * for the spot, gives it the ANDROID_ID and reward info, and starts its fetch. play, pause, resume
 * and destroy act only on adapters that load has stored.
 */
package com.jalreza.videoreward;

import android.app.Activity;
import android.provider.Settings;
import android.util.SparseArray;

import com.jalreza.common.Log;
import com.jalreza.videoreward.mediationadapter.AdapterBase;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The library's start: hands each spot to the adapter of the network that its config names.
 */
public class BellevioVideoReward {
    private static final String ADAPTER_PACKAGE = "com.jalreza.videoreward.mediationadapter.";

    private static Activity activity;
    private static ArrayList<BellevioVideoRewardConfig> configs = new ArrayList<BellevioVideoRewardConfig>();
    private static String mediaUserId;
    /**
     * Keyed by spot; a later load of the same spot replaces the earlier adapter.
     */
    private static final SparseArray<AdapterBase> adapters = new SparseArray<AdapterBase>();
    private static final SparseArray<BellevioVideoRewardListener> listeners = new SparseArray<BellevioVideoRewardListener>();

    /**
     * Keeps the configs and the user id, and lets each configured network's adapter register its
     * spots.
     */
    public static void init(Activity activity, ArrayList<BellevioVideoRewardConfig> configs, String mediaUserId) {
        BellevioVideoReward.activity = activity;
        BellevioVideoReward.configs = configs;
        BellevioVideoReward.mediaUserId = mediaUserId;
        HashSet<String> classNames = new HashSet<String>();
        for (BellevioVideoRewardConfig config : configs) {
            // HashSet.add returns false for a className already seen, so each network's static
            // init runs once even when it has several configs; it receives the full list of
            // configs.
            if (!classNames.add(config.getClassName())) {
                continue;
            }
            try {
                // Needs a public static init(Activity, ArrayList, String) on the adapter class; a
                // missing class or method, or an exception thrown inside it, is only logged and
                // the next network is still tried.
                Class.forName(ADAPTER_PACKAGE + config.getClassName())
                        .getMethod("init", Activity.class, ArrayList.class, String.class)
                        .invoke(null, activity, configs, mediaUserId);
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    /**
     * Creates the adapter of the first config that lists the spot, and fetches its ad.
     */
    public static void load(int spot, BellevioVideoRewardListener listener) {
        // Stored before the search, so play can report onStartFailed even for a spot that no
        // config lists.
        listeners.put(spot, listener);
        // Configs are scanned in order and the search stops at the first match, so when two
        // configs list the same spot, the earlier one wins.
        for (BellevioVideoRewardConfig config : configs) {
            for (BellevioVideoRewardSpot s : config.getSpots()) {
                if (s.getSpot() == spot) {
                    load(config.getClassName(), spot, s.getParam(), listener);
                    return;
                }
            }
        }
        Log.d("No config lists spot " + spot);
        // An unknown spot fails synchronously, inside this call.
        listener.onFailed(spot);
    }

    private static void load(String className, int spot, BellevioVideoRewardParam param,
                             BellevioVideoRewardListener listener) {
        AdapterBase adapter;
        try {
            // Needs a public no-argument constructor; when this fails, nothing is stored for the
            // spot, so a later play reports onStartFailed.
            adapter = (AdapterBase) Class.forName(ADAPTER_PACKAGE + className).getConstructor().newInstance();
        } catch (Exception e) {
            Log.e(e);
            listener.onFailed(spot);
            return;
        }
        // setup has to come before fetch, so that events fired by fetch already find their spot
        // and listener.
        adapter.setup(activity, spot, param, listener);
        adapter.setAdId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Reward info is optional: without spid the adapter gets no DistResponse. With spid, nid
        // must also parse as an integer or parseInt throws; currency and amount stay strings, such
        // as "coin" and "10".
        if (param.getParameter("spid") != null) {
            BellevioVideoRewardDistResponse dist = new BellevioVideoRewardDistResponse();
            dist.setSpId(Integer.parseInt(param.getParameter("spid")));
            dist.setNid(Integer.parseInt(param.getParameter("nid")));
            dist.setCurrency(param.getParameter("currency"));
            dist.setAmount(param.getParameter("amount"));
            adapter.setDistResponse(dist);
        }
        // Stored before fetch, so play can find the adapter even when its load event fires
        // synchronously inside fetch.
        adapters.put(spot, adapter);
        adapter.fetch(spot);
    }

    /**
     * Shows the spot's ad if it was loaded since its last show; else the spot's listener hears that
     * the start failed.
     */
    public static void play(int spot) {
        AdapterBase adapter = adapters.get(spot);
        // adapter.play returns false when no load has arrived since the last show; the tests
        // expect the game to see that as Internal_OnCancel.
        if (adapter == null || !adapter.play()) {
            BellevioVideoRewardListener listener = listeners.get(spot);
            if (listener != null) {
                listener.onStartFailed(spot);
            }
        }
    }

    public static void pause() {
        // Reaches every adapter that load has stored, one per spot, in ascending spot order as
        // SparseArray keeps its keys.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).pause();
        }
    }

    public static void resume(Activity activity) {
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).resume(activity);
        }
    }

    public static void destroy() {
        for (int i = 0; i < adapters.size(); i++) {
            // The adapters stay in the map afterwards, so a later pause or resume still reaches
            // them.
            adapters.valueAt(i).destroy();
        }
    }
}
