/*
 * Drives BelleVio as the game would and checks the exact messages UnityPlayer records for each
 * network's spot. It uses the harness's config and its load helper, which waits for
 * Internal_OnLoad and then clears the messages. Several tests set a stub's failNext before a call
 * to force a no-fill, a rejected reward or a skipped video. Tests that add lines to CONFIG run
 * init again, so the extra spot is registered with its network.
 */
package com.bellevio.unity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalreza.videoreward.mediationadapter.AdColony;
import com.jalreza.videoreward.mediationadapter.AppLovin;
import com.jalreza.videoreward.mediationadapter.InMobi;
import com.jalreza.videoreward.mediationadapter.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
public class BelleVioTest extends GameHarness {

    @Test
    public void initRegistersEachNetworksSpots() {
        // Each network's static init, run by the harness's BelleVio.init, fills its adapter's map
        // keyed by spot with that network's key.
        assertEquals("vz-demo", AdColony.zoneIds.get(1));
        assertEquals("key-demo", AppLovin.sdkKeys.get(2));
        assertEquals("prop-demo", InMobi.propertyIds.get(3));
        assertEquals("rewardedVideo", UnityAds.zoneIds.get(4));
    }

    @Test
    public void adColonySpotLoadsAndPlays() throws Exception {
        load(1);
        BelleVio.play(1);
        assertEquals(played(1), UnityPlayer.messages);
    }

    @Test
    public void adColonyRewardGoesToTheSpotThatShowedIt() throws Exception {
        // Spot 7 shares AdColony zone vz-demo with spot 1 and is loaded last, yet a show of spot 1
        // must report its events to spot 1.
        BelleVio.init("player-1", CONFIG + "className:AdColony\tspot:7\tappID:app-demo\tzoneID:vz-demo\n");
        load(1);
        load(7);
        BelleVio.play(1);
        assertEquals(played(1), UnityPlayer.messages);
    }

    @Test
    public void appLovinSpotLoadsAndPlays() throws Exception {
        load(2);
        BelleVio.play(2);
        assertEquals(played(2), UnityPlayer.messages);
    }

    @Test
    public void unityAdsSpotLoadsAndPlays() throws Exception {
        load(4);
        BelleVio.play(4);
        assertEquals(played(4), UnityPlayer.messages);
    }

    @Test
    public void secondUnityAdsSpotGetsItsOwnEvents() throws Exception {
        // Spot 6 is a second UnityAds zone under the same game id, and only its events may appear
        // when it plays.
        BelleVio.init("player-1", CONFIG + "className:UnityAds\tspot:6\tgameID:game-demo\tzoneID:video\n");
        load(4);
        load(6);
        BelleVio.play(6);
        assertEquals(played(6), UnityPlayer.messages);
    }

    @Test
    public void unconfiguredSpotFailsAndPlayWithoutLoadedAdCancels() {
        // Spot 9 is in no config: load fails at once, and play finds no adapter and reports a
        // cancel through the listener that load stored.
        BelleVio.load(9);
        BelleVio.play(9);
        assertEquals(asList(message("Internal_OnFailToLoad", 9), message("Internal_OnCancel", 9)),
                UnityPlayer.messages);
    }

    @Test
    public void secondPlayWithoutReloadCancels() throws Exception {
        load(2);
        BelleVio.play(2);
        UnityPlayer.messages.clear();
        // The first play used up the loaded ad, so this play only cancels.
        BelleVio.play(2);
        assertEquals(asList(message("Internal_OnCancel", 2)), UnityPlayer.messages);
    }

    @Test
    public void pauseAndResumeReloadAppLovinAndInMobi() throws Exception {
        load(2);
        load(3);
        BelleVio.onPause();
        BelleVio.onResume();
        // Waits rather than asserting at once, because the reloads after resume arrive on later
        // looper passes.
        await(() -> UnityPlayer.messages.containsAll(asList(message("Internal_OnLoad", 2), message("Internal_OnLoad", 3))));
    }

    @Test
    public void appLovinRewardsOnlyThisShowsVerifiedReward() throws Exception {
        load(2);
        BelleVio.play(2);
        // The test relies on resume making spot 2 playable again without waiting for the looper.
        BelleVio.onResume();
        // Makes the stub reject this show's reward, which must appear as Internal_OnCancel between
        // start and close, with no Internal_OnComplete.
        com.applovin.adview.AppLovinIncentivizedInterstitial.failNext = true;
        UnityPlayer.messages.clear();
        BelleVio.play(2);
        assertEquals(asList(message("Internal_OnStart", 2), message("Internal_OnCancel", 2),
                message("Internal_OnClose", 2)), UnityPlayer.messages);
    }

    @Test
    public void appLovinWithoutRewardInfoFailsToLoad() {
        // No spid, nid, currency or amount is given, and this AppLovin spot is expected to fail to
        // load.
        BelleVio.init("player-1", "className:AppLovin\tspot:5\tsdkKey:key-demo\n");
        BelleVio.load(5);
        assertEquals(asList(message("Internal_OnFailToLoad", 5)), UnityPlayer.messages);
    }

    @Test
    public void adColonyZoneReportedUnavailableFailsToLoad() {
        // Set before init so that the AdColony stub's failure comes during the network's setup;
        // the spot's load must then fail.
        com.jirbo.adcolony.AdColony.failNext = true;
        BelleVio.init("player-1", CONFIG);
        BelleVio.load(1);
        assertEquals(asList(message("Internal_OnFailToLoad", 1)), UnityPlayer.messages);
    }

    @Test
    public void unityAdsParametersNotMatchingInitFailToLoad() {
        // Spot 6 names a different game id from spot 4, and spot 4's load is expected to fail
        // because of that mismatch.
        BelleVio.init("player-1", CONFIG + "className:UnityAds\tspot:6\tgameID:game-other\tzoneID:video\n");
        BelleVio.load(4);
        assertEquals(asList(message("Internal_OnFailToLoad", 4)), UnityPlayer.messages);
    }

    @Test
    public void skippedUnityAdsVideoIsNotRewarded() throws Exception {
        load(4);
        // Makes the UnityAds stub end the next show as skipped: start and close arrive, but no
        // completion.
        com.unity3d.ads.android.UnityAds.failNext = true;
        BelleVio.play(4);
        assertEquals(asList(message("Internal_OnStart", 4), message("Internal_OnClose", 4)), UnityPlayer.messages);
    }
}
