package com.jalreza.videoreward;

/**
 * Receives the events of one spot's video reward.
 */
public interface BellevioVideoRewardListener {
    /**
     * This is also what a spot with no config, or with no adapter, hears on load.
     */
    void onFailed(int spot);

    void onFinished(int spot);

    void onClose(int spot);

    void onLoad(int spot);

    void onReward(int spot);

    void onRewardCanceled(int spot);

    void onStart(int spot);

    /**
     * play sends this when the spot has no adapter or no ad loaded since its last show.
     */
    void onStartFailed(int spot);
}
