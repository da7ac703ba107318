/*
 * Pairs a spot number with its parameter map; BellevioVideoReward.load matches spots by this
 * number and hands the map to the adapter it creates.
 */
package com.jalreza.videoreward;

public class BellevioVideoRewardSpot {
    private final int spot;
    private final BellevioVideoRewardParam param;

    public BellevioVideoRewardSpot(int spot, BellevioVideoRewardParam param) {
        this.spot = spot;
        this.param = param;
    }

    public int getSpot() {
        return spot;
    }

    public BellevioVideoRewardParam getParam() {
        return param;
    }
}
