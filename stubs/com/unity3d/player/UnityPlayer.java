// Stand-in for the Unity engine's player: the scene's objects are not here, so each message
// is written to the log under the tag "Unity", as GameObject.Method(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
