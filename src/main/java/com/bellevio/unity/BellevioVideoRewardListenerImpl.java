/*
 * Bridges video reward SDK callbacks into Unity. Each handled callback builds a one-entry map,
 * turns it into an LTSV string through BelleVio.ltsvString, and passes it to
 * UnityPlayer.UnitySendMessage under a method name chosen per event. The only state is the fixed
 * spot number.
 */
package com.bellevio.unity;

import com.jalreza.videoreward.BellevioVideoRewardListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Forwards each video reward callback to the Unity object "BellevioVideoReward" as an LTSV string
 * holding only the spot number this listener was built with.
 */
class BellevioVideoRewardListenerImpl implements BellevioVideoRewardListener {

    /**
     * Reported to Unity in place of the spot argument each callback receives, so messages carry
     * the number given at construction.
     */
    final int spot;

    public BellevioVideoRewardListenerImpl(int spot) {
        this.spot = spot;
    }

    @Override
    public void onFailed(int spot) {
        // The qualified outer reference is needed because, inside this anonymous HashMap subclass,
        // a bare spot resolves to the method parameter rather than the field. Built with spot 3,
        // the map holds spot=3 whatever the SDK passes.
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnFailToLoad", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));
    }

    @Override
    public void onFinished(int spot) {

    }

    @Override
    public void onClose(int spot) {
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnClose", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));

    }

    @Override
    public void onLoad(int spot) {
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnLoad", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));
    }

    @Override
    public void onReward(int spot) {
        // The reward callback reaches Unity under the Internal_OnComplete name.
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnComplete", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));
    }

    @Override
    public void onRewardCanceled(int spot) {
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnCancel", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));
    }

    @Override
    public void onStart(int spot) {
        // UnitySendMessage calls a script method by name on the GameObject named
        // BellevioVideoReward, so these strings must match the Unity side exactly.
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnStart", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));
    }

    @Override
    public void onStartFailed(int spot) {
        UnityPlayer.UnitySendMessage("BellevioVideoReward", "Internal_OnCancel", BelleVio.ltsvString(new HashMap<String, String>() {{
            put("spot", Integer.toString(BellevioVideoRewardListenerImpl.this.spot));
        }}));
    }
}
