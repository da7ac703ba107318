// Stand-in for the AdColony SDK's rewarded (V4VC) ad: a show plays the whole video, rewards, then ends.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Plays nothing: start, reward and finish all fire at once on the calling thread, unlike
     * AdColony, which shows a video first.
     */
    public void show() {
        boolean rewarded = zoneId != null && !AdColony.takeFailure();
        if (listener != null) {
            listener.onAdColonyAdStarted(this);
        }
        for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners) {
            v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(rewarded));
        }
        shown = rewarded;
        skipped = !rewarded;
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
