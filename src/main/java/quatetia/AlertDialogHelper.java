package quatetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's dialogs: a server page shown in the base web layout, and a message to confirm.
 */
public class AlertDialogHelper {

    /**
     * Run when the web dialog it was stored for closes.
     */
    public interface Callback {
        void onConfirm();
    }

    private static Callback pendingCallback;

    /**
     * Stores the callback for the next web dialog shown.
     */
    public static void show(Callback callback) {
        pendingCallback = callback;
    }

    /**
     * Shows the page on the activity; closing the dialog runs the stored callback once.
     */
    public static void show(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        final Callback callback = pendingCallback;
        pendingCallback = null;
        View root = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "quatetia_base_view_web"), null);
        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);

        loadPage(root, url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads the page in a base web layout: the progress view shows until the page has loaded, and
     * the back button runs back.
     */
    public static void loadPage(View root, String url, View.OnClickListener back) {
        final View progress = root.findViewById(ResourceUtil.getId(root.getContext(), "progress_view"));
        WebView webView = root.findViewById(ResourceUtil.getId(root.getContext(), "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        root.findViewById(ResourceUtil.getId(root.getContext(), "btnBack")).setOnClickListener(back);
        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public static void showConfirm(Activity activity, String message, final OnConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .show();
    }
}
