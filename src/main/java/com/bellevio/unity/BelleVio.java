/*
 * Parses the game's LTSV config into one BellevioVideoRewardConfig per network and hands the list
 * to BellevioVideoReward, then passes load, play and lifecycle calls straight through. load gives
 * each spot a new listener bound to that spot number, so events reach the game tagged with it.
 * init should run first: the library's load finds spots only in the configs that init handed over.
 */
package com.bellevio.unity;

import com.jalreza.videoreward.BellevioVideoReward;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Map;

/**
 * The class that the Unity game's scripts call. Each event comes back to the Unity object
 * "BellevioVideoReward" through BellevioVideoRewardListenerImpl.
 */
public class BelleVio {

    /**
     * config is LTSV, one line a spot: className, spot, then the network's parameters and the
     * spot's reward (spid, nid, currency, amount).
     */
    public static void init(String mediaUserId, String config) {
        ArrayList<BellevioVideoRewardConfig> configs = new ArrayList<BellevioVideoRewardConfig>();
        // Blank lines are skipped, so a trailing newline, as in the configs the tests use, adds no
        // spot.
        for (String line : config.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            BellevioVideoRewardParam param = new BellevioVideoRewardParam();
            for (String field : line.trim().split("\t")) {
                // Splits each field at its first colon, so a value may itself hold colons; a field
                // with no colon gives -1 here, and substring(0, -1) then throws
                // StringIndexOutOfBoundsException.
                int colon = field.indexOf(':');
                param.put(field.substring(0, colon), field.substring(colon + 1));
            }
            String className = param.getParameter("className");
            BellevioVideoRewardConfig network = null;
            // Reuses the config already made for the same className, so several lines of one
            // network, such as AdColony spots 1 and 7, collect under one config.
            for (BellevioVideoRewardConfig c : configs) {
                if (c.getClassName().equals(className)) {
                    network = c;
                }
            }
            if (network == null) {
                network = new BellevioVideoRewardConfig(className);
                configs.add(network);
            }
            // spot must parse as an integer or NumberFormatException ends init; the whole map,
            // className and spot included, goes with the spot to its adapter.
            network.getSpots().add(new BellevioVideoRewardSpot(Integer.parseInt(param.getParameter("spot")), param));
        }
        // Uses whatever activity the game put on UnityPlayer.currentActivity, so that field has to
        // be set before init.
        BellevioVideoReward.init(UnityPlayer.currentActivity, configs, mediaUserId);
    }

    public static void load(int spot) {
        BellevioVideoReward.load(spot, new BellevioVideoRewardListenerImpl(spot));
    }

    public static void play(int spot) {
        BellevioVideoReward.play(spot);
    }

    public static void onPause() {
        BellevioVideoReward.pause();
    }

    public static void onResume() {
        BellevioVideoReward.resume(UnityPlayer.currentActivity);
    }

    public static void onDestroy() {
        BellevioVideoReward.destroy();
    }

    /**
     * Returns the map as LTSV: "label:value" pairs joined by tabs.
     */
    static String ltsvString(Map<String, String> map) {
        // Pairs come out in the map's iteration order, which a HashMap does not fix; an empty map
        // yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('\t');
            }
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.toString();
    }
}
