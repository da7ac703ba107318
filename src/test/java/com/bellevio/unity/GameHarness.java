/*
 * Base of the Robolectric tests: before each test it builds an activity, gives Robolectric's
 * device an ANDROID_ID, points UnityPlayer at the activity, inits BelleVio with one spot on each
 * of four networks and clears the recorded messages. The helpers build the expected message
 * strings and wait for asynchronous events by pumping the main looper.
 */
package com.bellevio.unity;

import static java.util.Arrays.asList;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the Unity game's part: an activity, BelleVio initialised with a spot on each network, and the
 * messages the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * Spots 1 to 4 go to AdColony, AppLovin, InMobi and UnityAds, each with reward info: spid 101
     * to 104, nid 1 to 4, and 10 coin.
     */
    static final String CONFIG = ""
            + "className:AdColony\tspot:1\tappID:app-demo\tzoneID:vz-demo\tspid:101\tnid:1\tcurrency:coin\tamount:10\n"
            + "className:AppLovin\tspot:2\tsdkKey:key-demo\tspid:102\tnid:2\tcurrency:coin\tamount:10\n"
            + "className:InMobi\tspot:3\tpropertyID:prop-demo\tspid:103\tnid:3\tcurrency:coin\tamount:10\n"
            + "className:UnityAds\tspot:4\tgameID:game-demo\tzoneID:rewardedVideo\tspid:104\tnid:4\tcurrency:coin\tamount:10\n";

    Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's device has no ANDROID_ID until one is set, and BellevioVideoReward.load
        // reads it for every adapter.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e81d4b760");
        UnityPlayer.currentActivity = activity;
        BelleVio.init("player-1", CONFIG);
        // Drops any messages that init produced, so every test starts from an empty list.
        UnityPlayer.messages.clear();
    }

    static List<String> played(int spot) {
        // The messages of a full show, in order: start, complete, close.
        return asList(message("Internal_OnStart", spot), message("Internal_OnComplete", spot),
                message("Internal_OnClose", spot));
    }

    static String message(String method, int spot) {
        // For example, message("Internal_OnLoad", 3) gives "BellevioVideoReward Internal_OnLoad
        // spot:3", the form compared with UnityPlayer.messages.
        return "BellevioVideoReward " + method + " spot:" + spot;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of one looper pass plus a 10 ms sleep give the ten-second bound; the
        // condition is checked before each pass, so one that already holds returns at once.
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The failure message lists the messages that did arrive, which shows which event was
        // missing.
        fail("timed out; messages: " + UnityPlayer.messages);
    }

    /**
     * Loads the spot, waits for Internal_OnLoad, and forgets the messages so far.
     */
    static void load(final int spot) throws Exception {
        BelleVio.load(spot);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UnityPlayer.messages.contains(message("Internal_OnLoad", spot));
            }
        });
        // After this, only messages from the steps that follow load are left for the test to
        // compare.
        UnityPlayer.messages.clear();
    }
}
