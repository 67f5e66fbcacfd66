/*
 * Singleton that carries out every QuatetiaSDK call. initSdk must run first. It sets up
 * ApplicationHolder and SharedPrefs, records the app id, and loads the optional modules by name so
 * they register with ModuleRegistry. It then starts store detection and referrer tracking. The
 * login, bind, payment-link, popup, VIP and translation flows each build a request through ApiUrls
 * and start it on HttpRequest's background pool. Most of them handle the answer through
 * ServerCall, which moves to the main thread and passes a 200 answer's data on to DataManager or
 * the UI. The game's listeners are held here or handed on to DataManager and PaymentManager.
 */
package quatetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.vip.view.FeedbackActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The state behind every QuatetiaSDK call: the listeners the game set, and the start, login,
 * account, payment, event and service flows.
 */
public class CallbackHub {

    /**
     * Module classes whose static blocks register their providers, services and tasks.
     */
    private static final String[] MODULES = {
            "com.quatetia.gpay.GpHandler",
            "com.quatetia.fb_login.FbLoginHandler",
            "com.quatetia.fbmsg.FbMsgHandler"
    };

    /**
     * Stored by initSdk and read back through getInitCallback; it is null before then.
     */
    private InitializeListener initListener;
    /**
     * Null until the game sets one, which is why notifyLogoutDone checks it.
     */
    private AccountListener accountListener;

    /**
     * Holder creates the instance on the first call, and JVM class initialisation makes that
     * thread-safe without any locking here.
     */
    public static CallbackHub getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * ApplicationHolder and SharedPrefs are set up first because the later steps and every ApiUrls
     * request read the app context and stored values through them.
     */
    public void initSdk(Application application, String appId, InitializeListener listener) {
        // The listener is only stored here and is not told anything in this method.
        initListener = listener;
        ApplicationHolder.init(application);
        SharedPrefs.init(application);
        DataManager.getInstance().setAppId(appId);
        ModuleRegistry.getInstance().setAppId(appId);
        // Class.forName initialises each class, which runs its static block. A module left out of
        // the build only logs, so each feature stays optional.
        for (String module : MODULES) {
            try {
                Class.forName(module);
            } catch (ClassNotFoundException e) {
                SdkLog.log("module not found " + module);
            }
        }
        PaymentManager.getInstance().detectStore();
        InstallReferrerTracker.startReferrerTracking(application);
    }

    public InitializeListener getInitCallback() {
        return initListener;
    }

    public AccountListener getAccountCallback() {
        return accountListener;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public void setPaymentListener(PaymentListener listener) {
        PaymentManager.getInstance().setPaymentListener(listener);
    }

    public void setOdmServiceCallback(OdmServiceCallback callback) {
        DataManager.getInstance().setOdmCallback(callback);
    }

    public void setVipCustomerServiceMessageCallback(VipCustomerServiceMessageCallback callback) {
        DataManager.getInstance().setVipCallback(callback);
    }

    // ---- login and accounts ----

    /**
     * Logs in the stored last user with its token, or a new guest for this device.
     */
    public void prepareAutoLogin() {
        // The stored last user picks the route. With none (null), a guest account is requested for
        // this device; otherwise its saved account id and token log it in again.
        SdkUser last = DataManager.getInstance().loadLastUser();
        if (last == null) {
            startLogin(ApiUrls.guestLoginRequest());
        } else {
            startLogin(ApiUrls.tokenLoginRequest(last.getAccountId(), last.getToken()));
        }
    }

    /**
     * Offers guest login and, when the Facebook service is registered, Facebook login.
     */
    public void prepareLoginView() {
        // Without a foreground activity no dialog can be shown, so the call does nothing.
        final Activity activity = ApplicationHolder.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The dialog cannot be cancelled, so the player must choose; the guest button sends a
        // guest login at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getString(activity, "quatetia_login_title"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getString(activity, "quatetia_login_guest"),
                        (dialog, which) -> startLogin(ApiUrls.guestLoginRequest()));
        // The Facebook button is added only when a module registered that service. Its result
        // returns through ThirdLogin(false) and is handled as a login.
        final LoginModule facebook = (LoginModule) ModuleRegistry.getInstance().getService(FacebookLogin.facebookLoginAction);
        if (facebook != null) {
            builder.setNegativeButton(ResourceUtil.getString(activity, "quatetia_login_facebook"),
                    (dialog, which) -> facebook.loginWithCallback(activity, new ThirdLogin(false)));
        }
        builder.show();
    }

    public void prepareAccountCenter() {
        Activity activity = ApplicationHolder.getCurrentActivity();
        if (activity != null) {
            // The presenter binds; the dialog's callback (run on close as well) is not needed here.
            AccountDialog.show(activity, null, new AccountPresenter());
        }
    }

    /**
     * Binds the current guest to a Facebook login.
     */
    public void showBindAccountDialog() {
        // Binding needs both a foreground activity and the Facebook service, and only logs when
        // either is missing. ThirdLogin(true) then sends the result as a bind.
        Activity activity = ApplicationHolder.getCurrentActivity();
        LoginModule facebook = (LoginModule) ModuleRegistry.getInstance().getService(FacebookLogin.facebookLoginAction);
        if (activity == null || facebook == null) {
            SdkLog.log("no bind service");
            return;
        }
        facebook.loginWithCallback(activity, new ThirdLogin(true));
    }

    /**
     * Bound once the current user carries a third-party login or an email.
     */
    public boolean isAccountBinded() {
        // A non-empty thirdType or email is enough; for example, a user with thirdType "facebook"
        // and no email counts as bound. With no current user the answer is false.
        SdkUser user = DataManager.getInstance().getCurrentUser();
        return user != null && (!TextUtils.isEmpty(user.getThirdType()) || !TextUtils.isEmpty(user.getEmail()));
    }

    /**
     * Logout is split into three steps: logout lets DataManager log out, notifyLogout clears the
     * current user, and notifyLogoutDone tells the game's listener if one is set.
     */
    public void logout() {
        DataManager.getInstance().logout();
    }

    public void notifyLogout() {
        DataManager.getInstance().setCurrentUser(null);
    }

    public void notifyLogoutDone() {
        if (accountListener != null) {
            accountListener.didLogout();
        }
    }

    /**
     * Every login route ends here. A 200 answer's data reaches DataManager.handleLoginSuccess on
     * the main thread; any other answer or error only shows a toast.
     */
    private void startLogin(HttpRequest request) {
        request.setCallback(new ServerCall() {
            @Override
            void onData(JSONObject data) {
                DataManager.getInstance().handleLoginSuccess(data);
            }
        });
        request.start();
    }

    /**
     * A third-party login's result, sent to the server as a login or as a bind.
     */
    private class ThirdLogin implements LoginResultListener {
        /**
         * When true, the third-party result goes to the bind address; when false, it goes to the
         * third-login address.
         */
        private final boolean bind;

        ThirdLogin(boolean bind) {
            this.bind = bind;
        }

        @Override
        public void onSuccess(Map<String, String> result) {
            if (!bind) {
                // The result's "id" and "token" entries become thirdId and thirdToken. A missing
                // entry gives null, and JSONObject.put with null leaves that field out of the
                // payload.
                startLogin(ApiUrls.thirdLoginRequest("facebook", result.get("id"), result.get("token")));
                // Without this return, a login would also be sent as a bind.
                return;
            }
            HttpRequest request = ApiUrls.bindRequest("facebook", result.get("id"), result.get("token"));
            request.setCallback(new ServerCall() {
                @Override
                void onData(JSONObject data) {
                    // A bind answer goes to handleBindSuccess, not to the login handler.
                    DataManager.getInstance().handleBindSuccess(data);
                }
            });
            request.start();
        }

        @Override
        public void onFailed(String message) {
            // Failures and cancellations are only logged, and the game's listeners hear nothing.
            SdkLog.log("third login failed " + message);
        }

        @Override
        public void onCancelled() {
            SdkLog.log("third login cancelled");
        }
    }

    // ---- events ----

    public void trackEvent(String name, Map<String, Object> params) {
        DataManager.getInstance().trackEvent(name, params);
    }

    public void trackEvent2(String name, Map<String, Object> params) {
        DataManager.getInstance().sendRequest(name, params);
    }

    public void createGameRole(String roleId, String roleName) {
        DataManager.getInstance().createRole(roleId, roleName);
    }

    public void enterGame(String roleId, String roleName, int roleLevel) {
        DataManager.getInstance().enterGame(roleId, roleName, roleLevel);
    }

    public void upgradeRoleLevel(int level) {
        DataManager.getInstance().trackRoleLevel(level);
    }

    public void selectServer(String serverId, String serverName) {
        DataManager.getInstance().selectServer(serverId, serverName);
    }

    public void onResourceLoading(String serverId, String roleId, long roleLevel, long roleVipLevel, float amount) {
        // Resource-loading reports go through EventParams into the ordinary trackEvent path under
        // fixed event names.
        Map<String, Object> params = EventParams.buildParams(serverId, roleId, roleLevel, roleVipLevel, amount);
        trackEvent("gameResourceLoading", params);
    }

    public void onResourceLoadError(String productId) {
        Map<String, Object> params = EventParams.buildParams(productId);
        trackEvent("gameResourceLoadError", params);
    }

    /**
     * Runs the display hook a payment module registered, which checks for gift orders.
     */
    public void onRoleCreated() {
        // When no module registered a display hook, the call does nothing.
        DisplayListener display = ModuleRegistry.getInstance().getDisplay();
        if (display != null) {
            display.onDisplay();
        }
    }

    // ---- payments ----

    public void pay(PaymentParam param) {
        PaymentManager.getInstance().pay(param);
    }

    public Map<String, Map<String, String>> getProductInfo() {
        PaymentModule module = PaymentManager.getInstance().getPaymentModule();
        // Without a payment module this returns a new empty map rather than null, so callers can
        // iterate it directly.
        return module == null ? new HashMap<String, Map<String, String>>() : module.getProductPrices();
    }

    public boolean isTpp() {
        // Third-party payment is on only when the stored value is exactly "1". A missing value
        // gives false through "1".equals, as does any other string.
        return "1".equals(SharedPrefs.getString("isOpenTPayment"));
    }

    public void getTppUrl(PaymentParam param, final ModTppCallback callback) {
        // User info is attached before the request is built. The address comes from the data's
        // "url" field ("" when absent) and reaches the callback on the main thread. A failed
        // answer only shows a toast and the callback is not called.
        HttpRequest request = ApiUrls.tppUrlRequest(PaymentManager.attachUserInfo(param));
        request.setCallback(new ServerCall() {
            @Override
            void onData(JSONObject data) {
                callback.urlCallBack(data.optString("url"));
            }
        });
        request.start();
    }

    // ---- services ----

    public void showOdmService() {
        DataManager.getInstance().fetchOdmUrl();
    }

    public void popupList(String level) {
        HttpRequest request = ApiUrls.popupRequest(level);
        request.setCallback(new ServerCall() {
            @Override
            void onData(JSONObject data) {
                // An empty url means there is nothing to show, and show(Activity, url) also
                // returns when no activity is in front. Any callback stored earlier with
                // AlertDialogHelper.show(Callback) runs when this dialog closes.
                String url = data.optString("url");
                if (!url.isEmpty()) {
                    AlertDialogHelper.show(ApplicationHolder.getCurrentActivity(), url);
                }
            }
        });
        request.start();
    }

    public void openVipService() {
        Activity activity = ApplicationHolder.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // init and attach come before the request, so the floating menu exists by the time the
        // count arrives.
        FloatMenuManager.getInstance().init(activity);
        FloatMenuManager.getInstance().attach(activity);
        // The icon, once attached, asks the server's unread-count address for the VIP messages.
        HttpRequest request = ApiUrls.unreadCountRequest();
        request.setCallback(new ServerCall() {
            @Override
            void onData(JSONObject data) {
                // optInt gives 0 when "count" is missing or not a number.
                FloatMenuManager.getInstance().onUnreadCountChanged(data.optInt("count"));
            }
        });
        request.start();
    }

    public void showFeedback() {
        Activity activity = ApplicationHolder.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The stored CSAOnline address goes along as the "url" extra. FeedbackActivity would fall
        // back to the same value if the extra were empty.
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("url", SharedPrefs.getString("CSAOnline", ""));
        activity.startActivity(intent);
    }

    public void showCafe() {
        Activity activity = ApplicationHolder.getCurrentActivity();
        String url = SharedPrefs.getUrlConfig("cafeUrl");
        // Nothing opens without a foreground activity or a configured cafe address. Otherwise the
        // address goes to whatever app handles ACTION_VIEW, such as a browser.
        if (activity == null || url.isEmpty()) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void translate(String source, String from, String to, final TranslationCallback callback) {
        HttpRequest request = ApiUrls.translateRequest(source, from, to);
        // A plain HttpCallback is used instead of ServerCall so that failures reach the game's
        // callback rather than a toast. Both callback methods run on HttpRequest's background
        // thread, not the main thread.
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest request) {
            }

            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Success needs both resultCode 200 and a data object. A 200 without data counts
                // as a failure and passes on the server message, which is "" when absent.
                if (response.optInt("resultCode") == 200 && data != null) {
                    callback.onTranslated(data.optString("result"));
                } else {
                    callback.onFailed(response.optString("message"));
                }
            }

            @Override
            public void onRequestError(HttpRequest request, Exception e) {
                // This message is the one HttpRequest.execute builds: the raw response body, or
                // "empty response" when the body was null.
                callback.onFailed(e.getMessage());
            }
        });
        request.start();
    }

    /**
     * A server call whose 200 answer's data is handled on the main thread; any other answer
     * shows the server's message.
     */
    private abstract static class ServerCall implements HttpCallback {

        /**
         * Called on the main thread, and only with the data object of a 200 answer.
         */
        abstract void onData(JSONObject data);

        @Override
        public void onRequestStart(HttpRequest request) {
        }

        @Override
        public void onRequestSuccess(HttpRequest request, final JSONObject response) {
            // data is read on the background thread, while the check and the handler run on the
            // main thread so that onData can touch views.
            final JSONObject data = response.optJSONObject("data");
            ThreadUtil.runOnMain(() -> {
                // A missing resultCode gives 0 from optInt and so takes the message branch.
                if (response.optInt("resultCode") == 200 && data != null) {
                    onData(data);
                } else {
                    showMessage(response.optString("message"));
                }
            });
        }

        @Override
        public void onRequestError(HttpRequest request, final Exception e) {
            // Errors reach the toast on the main thread with the message HttpRequest built.
            ThreadUtil.runOnMain(() -> showMessage(e.getMessage()));
        }

        private static void showMessage(String message) {
            SdkLog.log("request failed " + message);
            // The toast uses the app context, so it needs no foreground activity.
            Toast.makeText(ApplicationHolder.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private static class Holder {
        private static final CallbackHub INSTANCE = new CallbackHub();
    }
}
