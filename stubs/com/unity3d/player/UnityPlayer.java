package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class (Unity's classes.jar is on no registry). The host
 * sets currentActivity as the engine does; UnitySendMessage logs each message and keeps it, as
 * {gameObject, method, message}, for what plays the game's part to read.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    /**
     * Unity's delivers this to the named GameObject's method in the running scene, while this stub
     * only logs and records it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }
}
