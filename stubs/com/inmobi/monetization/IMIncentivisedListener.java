// Stand-in for the InMobi SDK's incentive listener.
package com.inmobi.monetization;

import java.util.Map;

public interface IMIncentivisedListener {
    void onIncentCompleted(IMInterstitial ad, Map<Object, Object> rewards);
}
