/*
 * Stand-in for the Facebook SDK's core settings (part of the Facebook sign-in stand-in): it keeps
 * the app id, client token and debug settings the app gives it.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {

    private static volatile boolean initialized;
    private static volatile String applicationId;
    private static volatile String clientToken;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> LOGGING = new HashSet<>();

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    /** Used by the sign-in stand-in. */
    public static String getClientToken() {
        return clientToken;
    }

    /**
     * Needs the app id set first, as the real SDK does.
     */
    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initialising");
        }
        initialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        LOGGING.add(behavior);
    }
}
