/*
 * Logs to logcat at info level under TAG, prefixing each line of the message; null logs as "null".
 */
package com.quatalin.g01;

import android.util.Log;

public class Logger {
    public static final String TAG = "UnityMainActivityTag";

    /**
     * Console log use logcat tag UnityMainActivityTag
     */
    public static void log(String message) {
        Log.i(TAG, "fnsdk: [log]: " + (message == null ? "null" : message.replace("\n", "\nfnsdk: [log]: ")));
    }
}
