// Stand-in for the InMobi SDK's interstitial: a load gets a ready ad; a show plays it, completes the
// incentive, then dismisses.
package com.inmobi.monetization;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class IMInterstitial {
    public enum State {
        READY
    }

    /**
     * When set, the next load gets no fill, or the next show ends without the incentive.
     */
    public static boolean failNext;

    private final String propertyId;
    private Map<String, String> requestParams;
    private IMInterstitialListener listener;
    private IMIncentivisedListener incentivisedListener;
    private State state;

    public IMInterstitial(Activity activity, String propertyId) {
        this.propertyId = propertyId;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void setIMIncentivisedListener(IMIncentivisedListener incentivisedListener) {
        this.incentivisedListener = incentivisedListener;
    }

    public State getState() {
        return state;
    }

    /**
     * Answers at once on the calling thread with no network request, unlike the InMobi SDK, which
     * loads asynchronously.
     */
    public void loadInterstitial() {
        if (propertyId == null) {
            listener.onInterstitialFailed(this, IMErrorCode.INVALID_REQUEST);
        } else if (takeFailure()) {
            listener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
        } else {
            state = State.READY;
            listener.onInterstitialLoaded(this);
        }
    }

    /**
     * Shows nothing: the whole ad lifecycle fires synchronously inside show, whereas the real SDK
     * opens a screen and reports later.
     */
    public void show() {
        state = null;
        listener.onShowInterstitialScreen(this);
        if (!takeFailure() && incentivisedListener != null) {
            Map<Object, Object> rewards = new HashMap<Object, Object>();
            rewards.put("tp", requestParams.get("tp"));
            incentivisedListener.onIncentCompleted(this, rewards);
        }
        listener.onDismissInterstitialScreen(this);
    }

    private static boolean takeFailure() {
        boolean failure = failNext;
        failNext = false;
        return failure;
    }
}
