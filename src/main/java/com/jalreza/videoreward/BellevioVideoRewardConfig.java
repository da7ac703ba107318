/*
 * Groups one network's spots under its className; getSpots returns the list itself, and
 * BelleVio.init adds to it directly.
 */
package com.jalreza.videoreward;

import java.util.ArrayList;

/**
 * One network's spots: className names its adapter in com.jalreza.videoreward.mediationadapter.
 */
public class BellevioVideoRewardConfig {
    private final String className;
    private final ArrayList<BellevioVideoRewardSpot> spots = new ArrayList<BellevioVideoRewardSpot>();

    public BellevioVideoRewardConfig(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public ArrayList<BellevioVideoRewardSpot> getSpots() {
        return spots;
    }
}
