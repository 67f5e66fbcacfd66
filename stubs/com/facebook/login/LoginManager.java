/*
 * Stand-in for the Facebook SDK's LoginManager (the Facebook sign-in stand-in). No Facebook screen
 * exists here: a login signs in this device's user of the configured Facebook app and answers the
 * calling activity through onActivityResult, as the sign-in screen would. The user id comes from
 * the app id and the device's ANDROID_ID, the token from the user id, client token and permissions.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;

public class LoginManager {

    /** The request code the login's activity result carries. */
    static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile AccessToken current;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        current = null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException("login failed"));
            } else {
                current = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                callback.onSuccess(new LoginResult(current));
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = new BigInteger(1, sha256(FacebookSdk.getApplicationId() + "/" + androidId))
                .mod(BigInteger.TEN.pow(16)).add(BigInteger.TEN.pow(16)).toString();
        String token = "EAA" + new BigInteger(1, sha256(userId + "/" + FacebookSdk.getClientToken() + "/" + permissions))
                .toString(36);
        final Intent data = new Intent().putExtra("access_token", token).putExtra("user_id", userId);
        new Handler(Looper.getMainLooper()).post(() -> deliver(activity, data));
    }

    private static void deliver(Activity activity, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
