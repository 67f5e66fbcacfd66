package com.quatetia.vip.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
        final View progress = findViewById(ResourceUtil.getId(this, "progress_view"));
        WebView webView = findViewById(ResourceUtil.getId(this, "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        findViewById(ResourceUtil.getId(this, "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = SharedPrefs.getString("CSAOnline", "");
        }
        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
