/*
 * Shows a VIP web page in a dialog that fills the screen on phones and 70% of the width on
 * tablets. The constructor inflates the layout and configures the WebView. It then wires the back
 * button and progress overlay, and starts an HTTP request. That response's "data.url" becomes the
 * page to load. The instance is both the request's HttpCallback and the page's JavaScript bridge,
 * named "java". Page scripts can therefore close the dialog, open a browser or the feedback
 * screen, or pick and upload images, whose upload result is pushed back into the page. The shared
 * loading flag mirrors the overlay's state, and handleBack reads it to choose what a back press
 * does.
 */
package quatetia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.vip.view.FeedbackActivity;

import org.json.JSONObject;

public class VipWebDialog implements HttpCallback {
    private Activity activity;
    private Dialog dialog;
    private WebView webView;
    /**
     * Set only from a successful response. Link handling compares each clicked link's host with
     * this URL's host.
     */
    private String url;
    private View rootView;
    private View progressView;
    /**
     * True from showProgress until hideProgress.
     */
    private boolean loading;

    /**
     * Layout, views and dialog style are looked up by name through ResourceUtil, so the layout
     * must contain webview, btnBack, top_bar and progress_view.
     */
    private VipWebDialog(Activity activity) {
        this.activity = activity;
        rootView = this.activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity,
                "quatetia_base_view_web"), null);
        webView = rootView.findViewById(ResourceUtil.getId(activity, "webview"));

        dialog = new Dialog(this.activity, ResourceUtil.getStyleId(this.activity,
                "quatetia_dialog_custom_style"));
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);


        // setupWebView runs first because initViews ends by starting the request, whose success
        // loads a URL into the WebView. initViews also finds progressView before that request is
        // started.
        setupWebView();
        initViews();

        Window window = dialog.getWindow();
        if (null != window) {
            if (DeviceUtils.isTablet(rootView.getContext())) {
                // On tablets the dialog takes 70% of the screen width, anchored to the start edge
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                int[] screenSize = DensityUtil.getScreenSize(rootView.getContext());
                // For example, a screen 1080 px wide gives a dialog 756 px wide, full height,
                // anchored to the start edge.
                int width = (int) (screenSize[0] * 0.7);
                params.width = width;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.START;
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } else {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    @JavascriptInterface
    public void closeVipWindow() {
        SdkLog.log("JavascriptInterface: closeVipWindow");
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }


    @JavascriptInterface
    public void openBrowser(String url) {

        try {
            SdkLog.log("Open browser with url: " + url);
            if (!URLUtil.isValidUrl(url)) {
                SdkLog.log("Not an valid url");
                return;
            }

            rootView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            SdkLog.log("Error opening browser: " + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void openCustomerService() {
        SdkLog.log("openCustomerService....");
        ApplicationHolder.getCurrentActivity().startActivity(new Intent(ApplicationHolder.getAppContext(),
                FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @JavascriptInterface
    public void uploadImages(int maxSelect) {
        if (ImageUtils.isArc(activity.getApplicationContext())) {
            SdkLog.log("can not open gallery due to ARC");
            return;
        }
        final String uploadUrl = SharedPrefs.getString("uploadUrl");
        if (uploadUrl == null) {
            SdkLog.log("error upload url is null");
            return;
        }
        PermissionManager.getInstance().requestPermission(activity, new ImagePickListener.Callback() {
            @Override
            public void onCancel() {
                SdkLog.log("Cancel picking images");
            }

            @Override
            public void onImagesPicked(String... imagePaths) {
                // A null or empty selection counts as nothing picked and starts no upload.
                if (imagePaths == null || imagePaths.length < 1) {
                    SdkLog.log("No image selected");
                } else {
                    FileUploadTask.create(uploadUrl, "upload-image", new FileUploadTask.Callback() {
                                @Override
                                public void onError(String url) {
                                    SdkLog.log("Upload image failure");
                                }

                                @Override
                                public void onSuccess(String result) {
                                    SdkLog.log("Upload image success");
                                    callUploadPath(result);
                                }
                            }
                    ).execute(imagePaths);
                }
            }
        }, maxSelect);
    }

    /**
     * The flag is cleared at once, not when the 200 ms fade ends. A back press during the fade
     * therefore already goes to page history. The view becomes GONE only when the animation ends.
     */
    private void hideProgress() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressView.startAnimation(alphaAnimation);
        loading = false;
    }

    /**
     * Fades the whole dialog to 30% opacity over 100 ms and dismisses it only when that animation
     * ends.
     */
    private void dismissDialog() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(alphaAnimation);
    }

    private void showProgress() {
        // Made visible before the fade-in starts so the animation is drawn.
        progressView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        progressView.startAnimation(alphaAnimation);
        loading = true;
    }

    /**
     * A press while loading only hides the overlay and leaves the page loading. Otherwise it steps
     * back through page history, and it dismisses the dialog once there is no history.
     */
    private void handleBack() {
        if (loading) {
            hideProgress();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (null != dialog && dialog.isShowing()) {
                dismissDialog();
            }
        }
    }

    private void initViews() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        // Fades the dialog content in over 200 ms as it is created.
        rootView.startAnimation(alphaAnimation);

        rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // The top bar is hidden, so the page itself must offer any close control, for example
        // through closeVipWindow.
        rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "top_bar")).setVisibility(View.GONE);

        progressView = rootView.findViewById(ResourceUtil.getId(rootView.getContext(), "progress_view"));

        startRequest(ApiUrls.getVipUrl());
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void setupWebView() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes the @JavascriptInterface methods to the page as "java"
        webView.addJavascriptInterface(this, "java");
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // A cached copy is used whenever one exists, even if stale, and the network is used only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay follows every page load, including in-page navigations and the error
                // page.
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the VIP page's own site opens here, with the "java" bridge; any other link
                // opens in the browser.
                String host = Uri.parse(url).getHost();
                // A link whose host equals the VIP URL's host is reloaded here. A link with any
                // other host, or with no host, goes to openBrowser. Returning true stops the
                // WebView from loading it a second time.
                if (host != null && host.equals(Uri.parse(VipWebDialog.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    openBrowser(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts and other subresources are ignored. Only a failed
                // main page is replaced by the error page URL held in a string resource.
                if (!request.isForMainFrame()) return;
                webView.loadUrl(view.getContext().getString(ResourceUtil.getStringId(view.getContext(),
                        "quatetia_webview_load_err_url")));
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    public static void show(Activity activity) {
        // A null activity shows nothing. Each call builds a new dialog and starts a new request.
        if (activity == null) return;
        VipWebDialog webDialog = new VipWebDialog(activity);
        webDialog.showDialog();
    }

    @Override
    public void onRequestStart(HttpRequest request) {
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }

    @Override
    public void onRequestSuccess(HttpRequest request, final JSONObject json) {
        // A response that arrives while the dialog is not showing is dropped.
        if (null == dialog || !dialog.isShowing()) {
            return;
        }

        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // Expects a body like {"data":{"url":"..."}}. A missing data object or an empty
                // url hides the overlay and leaves the page unchanged.
                JSONObject data = json.optJSONObject("data");
                if (null == data) return;

                String url = data.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    VipWebDialog.this.url = url;
                    VipWebDialog.this.loadUrl();
                }
            }
        });
    }

    @Override
    public void onRequestError(HttpRequest request, Exception e) {
        // A failed request only hides the overlay, so the WebView stays blank.
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void callUploadPath(final String path) {
        if (null != webView) {
            // Runs one second later on the WebView's thread. The page must define a global
            // setUploadPath function. For example, a result of a/b.png becomes
            // javascript:setUploadPath("a/b.png").
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Quote the path as a JS string literal so it cannot break out of the call
                    webView.loadUrl("javascript:setUploadPath(" + JSONObject.quote(path) + ")");
                }
            }, 1000);
        }
    }

    private void startRequest(HttpRequest request) {
        if (request == null) return;
        // The callback is attached before start so no request event is missed. A null request does
        // nothing.
        request.setCallback(this);
        request.start();
    }
}
