/*
 * Shows a customer-service web page in the base web layout, whose back button finishes the
 * activity.
 */
package com.quatetia.vip.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import quatetia.AlertDialogHelper;
import quatetia.ResourceUtil;
import quatetia.SharedPrefs;

/**
 * The customer-service page: the "url" extra, or else the address the ipc answer stored
 * (CSAOnline).
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "quatetia_base_view_web"));
        String url = getIntent().getStringExtra("url");
        // CallbackHub.showFeedback already passes the same stored address as the extra, so both
        // routes open the same page.
        if (TextUtils.isEmpty(url)) {
            url = SharedPrefs.getString("CSAOnline", "");
        }
        AlertDialogHelper.loadPage(getWindow().getDecorView(), url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
