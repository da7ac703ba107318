// Stand-in for the InMobi SDK's start-up; the stand-in has nothing to set up.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
    /**
     * Does nothing, unlike InMobi, which starts its SDK.
     */
    public static void initialize(Activity activity, String propertyId) {
    }
}
