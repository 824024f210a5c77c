/*
 * Turns a platform event into one JSON string and sends it through UnityPlayer.UnitySendMessage to
 * the OnPlatformEvent method of the PlatformEventManager object. The one-argument form sends an
 * empty data object, and both forms share the same path and failure handling.
 */
package com.lormetra.djsdk.common;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each platform event to the game: one UnitySendMessage whose message is
 * {"event": name, "data": {...}}.
 */
public class UnityEventManager {
    private static final String TAG = "UnityEventManager";
    /**
     * The receiving object and its method in the Unity scene must carry exactly these names.
     */
    public static final String GAME_OBJECT = "PlatformEventManager";
    public static final String METHOD = "OnPlatformEvent";

    public static void dispatchEvent(String eventName) {
        dispatchEvent(eventName, new JSONObject());
    }

    public static void dispatchEvent(String eventName, JSONObject data) {
        try {
            JSONObject message = new JSONObject();
            message.put("event", eventName);
            // Null data is replaced by an empty object so the game always finds one, e.g.
            // dispatchEvent("x", null) sends {"event":"x","data":{}}.
            message.put("data", data == null ? new JSONObject() : data);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "dispatchEvent " + eventName + " failed", e);
        }
    }
}
