/*
 * Shows a payment page in a WebView hosted in a custom Dialog and reports the outcome through
 * PaymentCallback. open() calls initView, which sets up the WebView, wires the back button and
 * sends the payment HTTP request, and then shows the dialog. The request callbacks show the
 * loading view, then either load the returned paymentUrl or show an error alert whose button
 * closes the dialog and reports onFailed. Page start and finish events toggle the loading view
 * through posts to the root view, so the UI changes run on the main thread. Page JavaScript can
 * close the dialog through the "java" bridge method closeWindow.
 */
package quatetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web view dialog for controlling pay operation
 */
public class PaymentWebDialog implements HttpCallback {

    /**
     * The view fields stay null until initView runs, which is why the progress helpers check
     * progressView for null.
     */
    private WebView webView;
    private View progressView;
    private View rootView;

    private Dialog dialog;
    private PaymentParam paymentParam;
    /**
     * The callback is called without a null check, so a null callback throws once the dialog
     * closes or the error button is pressed.
     */
    private PaymentCallback callback;

    /**
     * When an error is confirmed, onClosed fires first, from closeDialog, and onFailed follows,
     * because showError closes the dialog before reporting the failure.
     */
    public interface PaymentCallback{
        void onClosed();

        void onFailed(String message);
    }

    /**
     * hide loading view
     */
    private void hideProgress() {
        // The visibility check skips a redundant setVisibility call when the view is already gone.
        if (progressView != null
                && progressView.getVisibility() != View.GONE) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Page scripts reach this as java.closeWindow(). Bridge calls arrive on a WebView background
     * thread, so the dismissal is handed to the main looper.
     */
    @JavascriptInterface
    public void closeWindow(){
        SdkLog.log("JavascriptInterface: closePayWindow");
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    /**
     * Initialize views
     * @param paymentParam
     */
    private void initView(final Activity activity, PaymentParam paymentParam, PaymentCallback callback){
        // Stored before requestPayment runs at the end of this method, because building the
        // request reads paymentParam.
        this.paymentParam = paymentParam;
        this.callback = callback;

        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(ResourceUtil.getLayoutId(inflater.getContext(), "quatetia_base_view_web"),null);

        // web view
        webView = rootView.findViewById(ResourceUtil.getId(activity.getApplicationContext(),"webview"));

        // JavaScript must be enabled for the "java" bridge registered on the next line to be
        // callable from the payment page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this,"java");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoadFinished();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                onPageLoadStarted();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Hands sms: links to a messaging app. For example, "sms:123?body=Hello%20there"
                // splits into "sms:123" and "Hello%20there", and the second part is decoded to
                // "Hello there" and passed as the sms_body extra. Without a body, the parsed URI
                // is used as it is.
                if (url.startsWith("sms:")) {
                    Uri uri = Uri.parse(url); // sms:<number>?body=<text> or sms:<number>

                    String scheme = uri.getScheme();
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        String[] parts = url.split("\\?body=");
                        if (scheme.equalsIgnoreCase("sms") && parts.length > 1) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[0]));
                            // The one-argument URLDecoder.decode uses the platform default
                            // charset.
                            intent.putExtra("sms_body", java.net.URLDecoder.decode(parts[1]));
                        }

                        // Any exception from launching the intent, such as no app handling it, is
                        // swallowed, and the link still counts as handled.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }

                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // http and https links load in this same WebView, so navigation stays inside
                    // the dialog.
                    webView.loadUrl(url);
                    return true;
                } else {
                    // Every other scheme is dropped, because returning true without loading
                    // anything cancels the navigation.
                    return true;
                }


            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // Returning false lets the WebView handle alerts in its default way.
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                return true;
            }
        });

        dialog = new Dialog(activity, ResourceUtil.getStyleId(activity,"quatetia_dialog_custom_style"));
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null){
            // ADJUST_RESIZE makes the dialog resize when the soft keyboard opens, instead of the
            // keyboard covering the page's input fields.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // back to previous page or close this dialog when click the back button
        rootView.findViewById(ResourceUtil.getId(activity, "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button steps through the page history first and closes the dialog only
                // when there is no earlier page.
                if(webView != null && webView.canGoBack()){
                    webView.goBack();
                }else{
                    closeDialog();
                }
            }
        });
        progressView = rootView.findViewById(ResourceUtil.getId(activity, "progress_view"));

        // The request starts while the dialog is still hidden; open() shows it right after
        // initView returns.
        requestPayment();
    }

    /**
     * Page finished loading event
     */
    private void onPageLoadFinished() {
        // Posting to rootView runs hideProgress on the main thread, even when this is called from
        // an HTTP callback such as onRequestError.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * Show the loading view
     */
    private void showProgress() {
        if (progressView != null
                && progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launch pay dialog
     * @param paymentParam
     * @param callback
     */
    public static void open(final Activity activity, PaymentParam paymentParam, PaymentCallback callback){
        // Each call builds a new instance, so concurrent dialogs share no state.
        PaymentWebDialog paymentDialog = new PaymentWebDialog();
        paymentDialog.initView(activity,paymentParam, callback);
        paymentDialog.showDialog();
    }

    /**
     * call pay request API
     */
    private void requestPayment(){
        HttpRequest req = null;
        // The partner endpoint is used only when an app id exists and the stored flag equals "1".
        // Calling "1".equals also treats a missing flag as false.
        String appId = ModuleRegistry.getInstance().getAppId();
        if (appId != null && "1".equals(SharedPrefs.getString("isOpenGamotaPayment"))) {
            req = ApiUrls.partnerPaymentRequest(paymentParam);
        }else {
            req = ApiUrls.paymentRequest(paymentParam);
        }

        // The callback is set before start(), so onRequestStart and the result callbacks reach
        // this dialog.
        req.setCallback(this);
        req.start();
    }

    @Override
    public void onRequestStart(HttpRequest httpRequest) {
        onPageLoadStarted();
    }

    @Override
    public void onRequestSuccess(HttpRequest httpRequest, JSONObject response) {
        // A missing resultCode reads as 0 and counts as an error. For an error, a non-empty data
        // array wins over the message: {"resultCode":400,"message":"Bad","data":["Limit
        // exceeded"]} shows "Limit exceeded".
        int resultCode = response.optInt("resultCode");
        if(resultCode != 200){
            String msg = response.optString("message");
            JSONArray paramArray = response.optJSONArray("data");
            if(paramArray != null && paramArray.length() > 0){
                msg = paramArray.optString(0);
            }
            showError(msg);
        }else{
            JSONObject data = response.optJSONObject("data");
            // On success, data must be an object holding paymentUrl, and that URL is loaded into
            // the WebView.
            String url = data.optString("paymentUrl");

            loadUrl(url);
        }
    }

    @Override
    public void onRequestError(HttpRequest httpRequest, Exception e) {
        // The loading view is hidden before the error alert appears.
        onPageLoadFinished();
        showError(e.getMessage());
    }

    /**
     * Show dialog
     */
    private void showDialog(){
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Show error dialog
     * @param message
     */
    private void showError(final String message){
        // Without a webView, initView never ran, so nothing is shown and the callback is not
        // notified.
        if(webView == null){
            return;
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                // The alert is attached to the activity that ApplicationHolder reports as current,
                // not to the one passed to open. Theme 0 selects the default alert theme.
                final AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationHolder.getCurrentActivity(),0);
                builder.setTitle("Error");
                // Because the alert cannot be cancelled, its button is the only way out, which
                // guarantees that onFailed runs.
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton(ResourceUtil.getString(webView.getContext(), "quatetia_payment_option_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        closeDialog();
                        callback.onFailed(message);
                        builder.create().dismiss();
                    }
                });
                builder.show();
            }
        });

    }

    public void closeDialog(){
        // The isShowing check means that overlapping close requests, such as the back button plus
        // closeWindow, report onClosed only once per display.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            callback.onClosed();
        }
    }

    /**
     * Load url
     * @param url
     */
    private void loadUrl(final String url){
        // Posted so that onRequestSuccess can call it from the HTTP callback thread while the
        // WebView is touched only on the main thread.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Page started event
     */
    private void onPageLoadStarted() {
        // Posted for the same reason as onPageLoadFinished: onRequestStart may fire off the main
        // thread.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }


}
