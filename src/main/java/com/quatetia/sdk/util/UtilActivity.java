package com.quatetia.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quatetia.LoginModule;
import quatetia.ModuleRegistry;
import quatetia.PermissionHelper;

/**
 * A blank activity that runs one SDK action named by the "action_key" extra (a third-party login
 * or a permission request) and hands its result back to the module that started it.
 */
public class UtilActivity extends Activity {

    public enum ActionType {
        FBLogin, Permission
    }

    public enum PayChannel {
        GoogleIab
    }

    private ActionType action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            action = ActionType.valueOf(getIntent().getStringExtra("action_key"));
        } catch (Exception e) {
            finish();
            return;
        }
        switch (action) {
            case FBLogin:
                // The login module registered under this action signs in; its answer comes back
                // through onActivityResult.
                ((LoginModule) ModuleRegistry.getInstance().getService(action.name())).login(this);
                break;
            case Permission:
                // The helper asks the system for its pending permission; the answer comes back
                // through onRequestPermissionsResult and the helper finishes this activity.
                PermissionHelper.getInstance(this).attachActivity(this);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (action) {
            case FBLogin:
                ((LoginModule) ModuleRegistry.getInstance().getService(action.name()))
                        .onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (action == ActionType.Permission) {
            PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
