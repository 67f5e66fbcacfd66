/*
 * Stand-in for Facebook Audience Network's ad settings, with only the members the app calls.
 */
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {

    public static void setDataProcessingOptions(String[] options) {
        Log.d("AdSettings", "data processing options " + Arrays.toString(options));
    }
}
