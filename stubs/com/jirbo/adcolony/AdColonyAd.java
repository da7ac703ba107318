// Stand-in for the AdColony SDK's ad: how its last attempt ended.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean shown;
    boolean skipped;

    public boolean shown() {
        return shown;
    }

    public boolean notShown() {
        return !shown && !skipped;
    }

    public boolean skipped() {
        return skipped;
    }

    /**
     * Always false here, unlike AdColony's no-fill report.
     */
    public boolean noFill() {
        return false;
    }

    public boolean canceled() {
        return false;
    }
}
