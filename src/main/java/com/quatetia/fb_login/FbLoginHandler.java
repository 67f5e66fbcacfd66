/*
 * Connects Facebook login to the module registry. The static initializer configures the
 * FacebookLogin singleton with an app id and client token taken from SharedPrefs. It then
 * registers a LoginModule service under FacebookLogin.facebookLoginAction. Both steps run right
 * away when the class loads and again when the registry's startup task fires. Callers reach login
 * through that service, which forwards to the private static helpers here.
 */
package com.quatetia.fb_login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import quatetia.ApplicationHolder;
import quatetia.FacebookLogin;
import quatetia.LoginModule;
import quatetia.LoginResultListener;
import quatetia.ModuleRegistry;
import quatetia.SharedPrefs;
import quatetia.StartupListener;

import java.util.HashMap;
import java.util.Map;

public class FbLoginHandler {

    static {
        // The startup task repeats the same initialization and registration that also run directly
        // below at class load, so both happen at least once even if startup never fires.
        ModuleRegistry.getInstance().addTask(new StartupListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onStartup() {
                // init runs before initCallback, so the singleton is configured by the time the
                // service that routes into it is registered.
                init(ApplicationHolder.getApplication());
                initCallback();
            }
        });

        init(ApplicationHolder.getApplication());
        initCallback();
    }

    private static void init(Application application) {

        // The id and token are read from SharedPrefs under "FBid" and "FBclientToken" on every
        // call, so a rerun picks up whatever values are stored at that moment.
        FacebookLogin.getInstance().init(application, SharedPrefs.getString("FBid"), SharedPrefs.getString("FBclientToken"));
    }

    private static void login(Activity activity,LoginResultListener listener) {
        FacebookLogin.getInstance().loginWithCallback(activity, new FacebookLogin.LoginCallback() {
            @Override
            public void onSucceeded(String token, String id) {
                // A successful login is handed on as a map with exactly two keys, "token" and
                // "id"; failure and cancellation pass through unchanged.
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("id",id);
                listener.onSuccess(map);
            }

            @Override
            public void onFailed(String errorMessage) {
                listener.onFailed(errorMessage);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });
    }

    private static void loginReal(Activity activity) {

        // Unlike login above, no callback is attached here, so the outcome is handled entirely
        // inside FacebookLogin.
        FacebookLogin.getInstance().login(activity);

    }

    private static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private static void event(String event,Bundle parameters) {
        FacebookLogin.getInstance().logEvent(event,parameters);
    }

    private static void initCallback(){
        // Each call builds a new LoginModule and puts it under the same key, so the startup rerun
        // registers a fresh instance in place of the class-load one.
        ModuleRegistry.getInstance().putService(FacebookLogin.facebookLoginAction, new LoginModule() {
            @Override
            public void loginWithCallback(Activity activity, LoginResultListener listener) {
                FbLoginHandler.login(activity,listener);
            }

            @Override
            public void login(Activity activity) {
                loginReal(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                FbLoginHandler.onActivityResult(requestCode,resultCode,data);
            }
        });
    }


}
