package com.quatalin.g01;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Sends results back to the game through Unity's message bridge.
 */
public class SdkUnityFunction {

    /** The game object that receives every SDK callback. */
    public static final String GAME_OBJECT = "SDKManager";

    public static void CBUnity(String method, String msg) {
        Logger.log("CBUnity " + method + " " + msg);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg == null ? "" : msg);
    }

    /**
     * A one-entry JSON object, e.g. {"err":"message"}.
     */
    public static String GenerateString(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
