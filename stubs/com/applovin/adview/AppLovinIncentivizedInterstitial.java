// Stand-in for the AppLovin SDK's rewarded interstitial: a preload gets an ad; a show plays the whole
// video, verifies the reward, then hides.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private static final int NO_FILL = 204;

    /**
     * When set, the next preload gets no ad, or the next show's reward is rejected.
     */
    public static boolean failNext;

    private final AppLovinSdk sdk;
    private String userIdentifier;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void preload(AppLovinAdLoadListener listener) {
        if (takeFailure()) {
            listener.failedToReceiveAd(NO_FILL);
            return;
        }
        ad = new AppLovinAd() {
        };
        listener.adReceived(ad);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * Every callback fires synchronously within this call, in a fixed order and with a fixed 100
     * percent played, whereas the AppLovin SDK reports them later, as the video actually plays.
     */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        Map<String, String> response = new HashMap<String, String>();
        response.put("user", userIdentifier);
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        if (takeFailure()) {
            rewardListener.userRewardRejected(ad, response);
        } else {
            rewardListener.userRewardVerified(ad, response);
        }
        playbackListener.videoPlaybackEnded(ad, 100, true);
        displayListener.adHidden(ad);
    }

    private static boolean takeFailure() {
        boolean failure = failNext;
        failNext = false;
        return failure;
    }
}
