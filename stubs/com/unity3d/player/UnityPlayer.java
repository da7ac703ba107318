// Stand-in for the Unity engine's UnityPlayer: the game's activity, and the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Every message sent to the game, as "object method message", oldest first.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Unlike Unity, the message is only printed and recorded, never delivered.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        System.out.println("UnitySendMessage: " + line);
        messages.add(line);
    }
}
