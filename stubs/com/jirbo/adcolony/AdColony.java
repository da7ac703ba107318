// Stand-in for the AdColony SDK: it configures zones, reports their availability and plays V4VC videos.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    /**
     * When set, the next zone reported is unavailable, or the next video ends unrewarded.
     */
    public static boolean failNext;

    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    private static String[] zoneIds = new String[0];

    /**
     * The stand-in sends no user id anywhere.
     */
    public static void setCustomID(String id) {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        if (appId == null || zoneIds.length == 0) {
            throw new AdColonyException("configure needs an app id and zones");
        }
        AdColony.zoneIds = zoneIds;
    }

    /**
     * The listener hears at once the availability of each configured zone.
     */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
        reportAvailability();
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void pause() {
    }

    /**
     * Resuming refreshes the zones, so their availability is reported again.
     */
    public static void resume(Activity activity) {
        reportAvailability();
    }

    static boolean takeFailure() {
        boolean failure = failNext;
        failNext = false;
        return failure;
    }

    private static void reportAvailability() {
        for (String zoneId : zoneIds) {
            boolean available = !takeFailure();
            for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
                listener.onAdColonyAdAvailabilityChange(available, zoneId);
            }
        }
    }
}
