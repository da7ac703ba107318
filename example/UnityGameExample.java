import android.app.Activity;
import android.provider.Settings;

import com.bellevio.unity.BelleVio;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: does the Unity game's part, with Robolectric as the Android host. It configures a spot
 * on each network, then loads and plays each one; UnityPlayer prints every message the game gets.
 * The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    private static final String CONFIG = ""
            + "className:AdColony\tspot:1\tappID:app-demo\tzoneID:vz-demo\tspid:101\tnid:1\tcurrency:coin\tamount:10\n"
            + "className:AppLovin\tspot:2\tsdkKey:key-demo\tspid:102\tnid:2\tcurrency:coin\tamount:10\n"
            + "className:InMobi\tspot:3\tpropertyID:prop-demo\tspid:103\tnid:3\tcurrency:coin\tamount:10\n"
            + "className:UnityAds\tspot:4\tgameID:game-demo\tzoneID:rewardedVideo\tspid:104\tnid:4\tcurrency:coin\tamount:10\n";

    @Test
    public void playEachNetwork() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an ANDROID_ID; Robolectric's has none until it is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e81d4b760");
        // Set this before init, because BelleVio.init and onResume take the activity from
        // UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = activity;
        BelleVio.init("player-1", CONFIG);
        for (int spot = 1; spot <= 4; spot++) {
            BelleVio.load(spot);
            String loaded = "Internal_OnLoad spot:" + spot;
            // Waits up to 500 frames, about five seconds, for the spot's Internal_OnLoad. If the
            // message never comes, play still runs and the spot reports a start failure.
            for (int frame = 0; frame < 500 && !UnityPlayer.messages.toString().contains(loaded); frame++) {
                runFrame();
            }
            BelleVio.play(spot);
        }
        BelleVio.onPause();
        BelleVio.onResume();
        // A few more frames, so that the reward callback can reach the server.
        for (int frame = 0; frame < 200; frame++) {
            runFrame();
        }
        BelleVio.onDestroy();
    }

    private static void runFrame() throws InterruptedException {
        // Runs whatever is queued on the main looper. The 10 ms sleep sets the pace of the frame
        // loops above.
        ShadowLooper.idleMainLooper();
        Thread.sleep(10);
    }
}
