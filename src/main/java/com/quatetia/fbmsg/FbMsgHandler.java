/*
 * Registers a startup task with ModuleRegistry that asks Firebase Messaging for the current
 * registration token and logs it. Loading the class only registers the task; the token fetch runs
 * when startup fires.
 */
package com.quatetia.fbmsg;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import quatetia.SdkLog;
import quatetia.ModuleRegistry;
import quatetia.StartupListener;

public class FbMsgHandler {

    static {
        ModuleRegistry.getInstance().addTask(new StartupListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onStartup() {
                initMessaging();
            }
        });
    }

    private static void initMessaging() {
        SdkLog.log("初始化FCM");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the exception is logged and the token is skipped. On success the
                // token is only logged, neither stored nor sent.
                if (!task.isSuccessful()) {
                    SdkLog.log("Firebase messaging: Fetching FCM registration token failed, " + task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                SdkLog.log("FCM Token " + token);
            }
        });
    }
}
