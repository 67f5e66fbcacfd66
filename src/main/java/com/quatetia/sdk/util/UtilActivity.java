package com.quatetia.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (action) {
            default:
                break;
        }
        finish();
    }
}
