/*
 * Starts a RewardServer on a free port and routes the JVM's plain HTTP through it as a proxy, so
 * the InMobi adapter's reward callback reaches the server, which records each credit as a line.
 * Each test clears the credits, plays spot 3 and waits for a credit that names player-1 and spot
 * 3's reward info.
 */
package com.bellevio.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import rewardserver.RewardServer;

/**
 * InMobi's reward callback, sent through the JVM's proxy to the reward server on loopback.
 */
public class InMobiRewardCallbackTest extends GameHarness {
    private static RewardServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; getPort reads back the one it got.
        server = new RewardServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // Clears the proxy settings so that later test classes do not send their HTTP through the
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void awaitCredit(String user) throws Exception {
        // rwd_id's value is not checked: the match looks only at the text before it and after it.
        final String expected = "user=" + user + " spid=103 nid=3 rwd_id=";
        await(() -> !server.credited.isEmpty() && server.credited.get(0).startsWith(expected)
                && server.credited.get(0).endsWith(" currency=coin amount=10"));
    }

    @Test
    public void inMobiSpotPlaysAndItsRewardReachesTheServer() throws Exception {
        server.credited.clear();
        load(3);
        BelleVio.play(3);
        assertEquals(played(3), UnityPlayer.messages);
        awaitCredit("player-1");
        final File trackFile = new File(activity.getFilesDir(), "bellevio_track_url.dat");
        // Also waits until the track file no longer holds a line with inmobi_sdk, meaning the
        // callback's line was cleared after it was sent.
        await(() -> trackFile.exists() && !new String(Files.readAllBytes(trackFile.toPath()), "UTF-8").contains("inmobi_sdk"));
    }

    @Test
    public void lostUserIsRestoredFromTheRewardInfoFile() throws Exception {
        server.credited.clear();
        load(3);
        // The user id is lost after load, yet the credit must still name player-1, taken from what
        // was saved at load.
        BelleVio.init(null, CONFIG);
        BelleVio.play(3);
        awaitCredit("player-1");
    }
}
