/*
 * Stand-in for the Facebook SDK's app-event logger: records that the app was activated.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static volatile Application activated;

    public static void activateApp(Application application) {
        activated = application;
    }
}
