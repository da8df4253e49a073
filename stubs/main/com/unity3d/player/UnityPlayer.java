/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not in this build). It holds the
 * activity the game runs in and, in place of delivering UnitySendMessage to a game object, prints
 * one line per message and keeps it so that its caller (the runner or a test) can read it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + " " + msg;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    /** Returns the messages sent since the last call and forgets them. */
    public static List<String> takeMessages() {
        synchronized (messages) {
            List<String> copy = new ArrayList<>(messages);
            messages.clear();
            return copy;
        }
    }
}
