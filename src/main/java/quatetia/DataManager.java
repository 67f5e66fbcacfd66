/*
 * Keeps one process-wide SDK state holder for the signed-in user, the chosen server and role, the
 * session id and the ODM callbacks, and sends the startup, account, game-progress and purchase
 * reports. Most requests use this object as their callback, and onRequestSuccess/onRequestError
 * route each response by its request tag. An "ipc" response stores server-supplied settings in
 * SharedPrefs, then calls handleInitResponse, which starts the modules, sets up tracking and
 * reports init success or failure. Later calls such as selectServer, createRole and enterGame
 * update the shared server and role fields, which later events reuse.
 */
package quatetia;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton reached through getInstance; the constructor is private, so SingletonHolder holds
 * the only instance.
 */
public class DataManager implements HttpCallback {


    /**
     * Set by setCurrentUser, which also saves it to and clears it from SharedPrefs; getAccountId
     * returns "" while this is null.
     */
    private SdkUser currentUser;
    private String appId = "";

    /**
     * The server and role fields start as "" and keep their last values until selectServer,
     * createRole or enterGame overwrite them, so events sent before those calls carry empty
     * strings.
     */
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";

    /**
     * Unset until enterGame or trackRoleLevel, so it holds 0 before either call.
     */
    private int roleLevel;
    /**
     * Gates reportStep only; it becomes true when the ipc json has isTrackingReport equal to 1,
     * and it stays false on a missing json or any other value.
     */
    private boolean trackingReport = false;

    public static DataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Made once per instance, so it is fixed for the life of the process; reportTracking sends it
     * as "trackReportExtra" so step reports from one run can be grouped.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Set by requestOdmServiceUrl and cleared only when a response or error tagged "ipc" arrives,
     * so a second requestOdmServiceUrl call returns early until then.
     */
    private boolean ipcInProgress = false;

    public void requestIpc(){
        // Install tracking is sent until the flag is set, which only a 200 "tracking-install"
        // response does. The ipc request starts and event_first_open is tracked on every start.
        boolean installTracked = SharedPrefs.getBoolean("kksdalsdjfqlwerwqerqrw", false);
        if (!installTracked) {
            requestInstallTracking();
        }
        // Registers this object as the callback so the "ipc" branch of onRequestSuccess can store
        // the settings and run handleInitResponse.
        HttpRequest request = ApiUrls.ipcRequest();
        request.setCallback(this);
        request.start();
        // The map holds one entry whose key and value are both the event name.
        Map<String,Object> map =new HashMap<>(1);
        map.put("event_first_open","event_first_open");
        trackEvent("event_first_open",map);
    }

    /**
     * Called from the "get-url" branch of onRequestSuccess without a null check, so set it with
     * setOdmCallback before that response can arrive.
     */
    private OdmServiceCallback odmCallback;

    private VipCustomerServiceMessageCallback vipCallback;

    public VipCustomerServiceMessageCallback getVipCallback(){
        return vipCallback;
    }
    public String getAccountId() {
        if (currentUser != null) {
            return currentUser.getAccountId();
        }
        return "";
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * Fire-and-forget request whose reply comes back through this object's onRequestSuccess.
     */
    public void requestOdm(){
        HttpRequest request = ApiUrls.getRequest("odm");
        request.setCallback(this);
        request.start();
    }

    public void requestInstallTracking() {
        HttpRequest request = ApiUrls.trackingInstallRequest();
        request.setCallback(this);
        request.start();
    }

    /**
     * Writes an empty string rather than removing the key; loadLastUser treats empty and missing
     * the same way and returns null.
     */
    public void clearLastUser() {
        SharedPrefs.putString("lastLoginUser", "");
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * 获取odm地址
     */
    public void fetchOdmUrl() {
        // A cached, non-empty "OdmServiceUrl" is shown at once with no request; otherwise the url
        // is fetched with a callback of its own, which bypasses onRequestSuccess and so leaves the
        // cache as it was.
        String url = SharedPrefs.getString("OdmServiceUrl");
        // The confirm callback logs and then calls requestOdm, which sends a new request whose
        // reply goes to onRequestSuccess.
        AlertDialogHelper.show(new AlertDialogHelper.Callback() {
            @Override
            public void onConfirm() {
                SdkLog.log("Odm callback");
                requestOdm();
            }
        });

        // 本地已有地址时直接显示
        if (url != null && !url.isEmpty()) {
            // The dialog needs the UI thread and the current activity, so it is posted through
            // ThreadUtil.
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    AlertDialogHelper.show(ApplicationHolder.getCurrentActivity(), url);
                }
            });

            return;
        }

        // Sent only when no cached url exists.
        HttpRequest request = ApiUrls.getRequest("odm");
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest request) {

            }

            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {

                try {
                    JSONObject data = response.getJSONObject("data");
                    // getJSONObject and getString throw when "data" or "url" is absent, which shows
                    // the network-error toast; an empty url shows nothing.
                    String url = data.getString("url");

                    if (!url.isEmpty()) {
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogHelper.show(ApplicationHolder.getCurrentActivity(), url);

                            }
                        });
                    }


                } catch (JSONException e) {
                    // Toast must be shown on the UI thread and uses the app context, since the
                    // activity may have changed by the time the response arrives.
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApplicationHolder.getAppContext(), ResourceUtil.getString(ApplicationHolder.getAppContext(), "quatetia_network_error"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // Network failures are ignored here, so the user sees nothing.
            @Override
            public void onRequestError(HttpRequest request, Exception e) {

            }

        });
        request.start();
    }


    public String getServerName() {
        return serverName;
    }

    /**
     * Clears the cached url after starting the request, so fetchOdmUrl fetches again until a
     * "get-url" response with a non-empty url stores a new one.
     */
    public void requestOdmServiceUrl() {
        if (ipcInProgress) {
            return;
        }
        ipcInProgress = true;
        HttpRequest request = ApiUrls.odmServiceUrlRequest();
        request.setCallback(this);
        request.start();
        SharedPrefs.putString("OdmServiceUrl", "");
    }

    /**
     * Order matters: listeners first hear the account id as deleted and then the logout, and only
     * then does the Device module finish the logout. currentUser and the saved user are left as
     * they are.
     */
    public void logout() {
        CallbackHub.getInstance().getAccountCallback().didAccountDeleted(getAccountId());
        CallbackHub.getInstance().notifyLogout();
        // With a Device module, that module completes the logout; without one, notifyLogoutDone is
        // sent right away.
        if (ModuleRegistry.getInstance().getDevice() != null) {
            ModuleRegistry.getInstance().getDevice().logout();
        } else {
            // 如果没有Device模块，认为退出成功
            CallbackHub.getInstance().notifyLogoutDone();
        }
    }

    public void trackFirstLogin() {
        Map<String,Object> map =new HashMap<>(1);
        map.put("first_SdkLoginLoading","first_SdkLoginLoading");
        trackEvent("first_SdkLoginLoading",map);
    }

    /**
     * Returns the in-memory user if one exists; otherwise it rebuilds one from the saved JSON
     * without setting currentUser, so each call parses again until setCurrentUser runs.
     */
    public SdkUser loadLastUser() {
        if (currentUser != null) {
            return currentUser;
        }

        String lastUserStr = SharedPrefs.getString("lastLoginUser", null);
        SdkLog.log("last user info " + (TextUtils.isEmpty(lastUserStr) ? "none" : "found"));

        if (!TextUtils.isEmpty(lastUserStr)) {
            try {
                JSONObject obj = new JSONObject(lastUserStr);

                return new SdkUser(obj);

            } catch (JSONException e) {
                // Malformed saved JSON is only printed, and the method falls through to return
                // null.
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getRoleId() {
        return roleId;
    }

    public SdkUser getCurrentUser() {
        return currentUser;
    }

    private DataManager() {

    }


    /**
     * The user is set and saved before the bind callback fires, so listeners that read
     * getCurrentUser or getAccountId see the new account.
     */
    public void handleBindSuccess(JSONObject json) {
        SdkLog.log("DataManager handleBindSuccess");
        SdkUser user = new SdkUser(json);
        setCurrentUser(user);
        CallbackHub.getInstance().getAccountCallback().didBindSuccess(user.getAccountId(), user.getToken());
    }

    public void setVipCallback(VipCustomerServiceMessageCallback callback){
        vipCallback = callback;
    }

    public void setOdmCallback(OdmServiceCallback odmCallback) {
        this.odmCallback = odmCallback;
    }


    /**
     * A non-null user is saved for loadLastUser and copied into ReportParams for later reports;
     * null clears only the saved copy, so ReportParams keep the previous account id and token.
     */
    public void setCurrentUser(SdkUser user) {
        currentUser = user;
        // 持久化用户信息
        if (user != null) {
            SharedPrefs.putString("lastLoginUser", user.toJSONString());

            ReportParams.accountId = user.getAccountId();
            ReportParams.token = user.getToken();
        } else {
            clearLastUser();
        }
    }

    public void trackLogin(SdkUser user) {
        Map<String, Object> params = EventParams.buildParams(user.getAccountId());
        trackEvent("event_login", params);
    }

    public void trackRegister(SdkUser user) {
        Map<String, Object> params = EventParams.buildParams(user.getAccountId());
        trackEvent("event_register", params);
    }

    /**
     * A null json, as happens when the ipc "data" has no "json" object, reports failure and skips
     * module start, tracking setup and the success callback.
     */
    private void handleInitResponse(JSONObject json) {
        if (json == null) {
            Log.e("QuatetiaLog", "IPC return null json");
            if (CallbackHub.getInstance().getInitCallback() != null) {
                CallbackHub.getInstance().getInitCallback().onInitializeFailure("IPC return null json");
            }
            return;
        }

        // The whole init json is cached as a string before anything else runs.
        SharedPrefs.putString("agqrasldfserwe", json.toString());
        try {
            // 初始化回调之前，先启动模块
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ModuleRegistry.getInstance().startAll();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The AdWords conversion is reported only when both id and label are non-empty; the value
        // is "0" and the last argument marks the conversion as repeatable.
        String adwId = json.optString("adwid");
        String adwLabel = json.optString("adwlabel");
        if (!TextUtils.isEmpty(adwId) && !TextUtils.isEmpty(adwLabel)) {
            AdWordsConversionReporter.reportWithConversionId(ApplicationHolder
                            .getApplication().getApplicationContext(),
                    adwId,
                    adwLabel, "0", true);
        }

        // trType defaults to "af" when the key is absent; trAppId defaults to "".
        String trType = json.optString("trType","af");
        String trAppId = json.optString("trAppId");
        EventParams.initTracking(ApplicationHolder.getApplication(),trType,trAppId);

        // Success is reported only after tracking is set up, so events the game sends from this
        // callback go through the configured tracker.
        if (CallbackHub.getInstance().getInitCallback() != null) {
            CallbackHub.getInstance().getInitCallback().onInitializeSuccess();
        }
    }

    /**
     * 创建角色
     *
     * @param roleId
     * @param roleName
     */
    public void createRole(String roleId, String roleName) {
        // Role id and name go into both the fields and ReportParams, so later reports and events
        // include them. The event uses the current serverId and serverName, so call selectServer
        // first.
        this.roleId = roleId;
        this.roleName = roleName;

        ReportParams.roleId = roleId;
        ReportParams.roleName = roleName;

        Map<String, Object> params = EventParams.buildParams(serverId, serverName, roleId, roleName);
        trackEvent("event_createRole", params);

        // Started without a callback, so its reply and any failure are ignored.
        ApiUrls.createRoleRequest().start();

        CallbackHub.getInstance().onRoleCreated();

    }

    /**
     * The same value is also copied into ReportParams.afCampaign for later reports.
     */
    public void setAppId(String appId) {
        this.appId = appId;
        ReportParams.afCampaign = appId;
    }

    /**
     * The user is saved before LoginFlow and the login callback run, and the modules are stopped
     * last, after listeners were told.
     */
    public void handleLoginSuccess(JSONObject json) {
        SdkLog.log("DataManager handleLoginSuccess");
        SdkUser user = new SdkUser(json);
        setCurrentUser(user);

        LoginFlow.getInstance().onLoggedIn();
        CallbackHub.getInstance().getAccountCallback().didLoginSuccess(user.getAccountId(), user.getToken());
        ModuleRegistry.getInstance().stopAll();
    }



    /**
     * Sends a raw event with no callback and without the EventParams and tracker steps that
     * trackEvent adds.
     */
    public void sendRequest(String event, Map<String, Object> params) {
        ApiUrls.postEvent(event, params).start();
    }

    /**
     * Does nothing unless the ipc json enabled tracking reports; step reports for ipc success and
     * failure call reportTracking directly with report set to true, so they are sent either way.
     */
    public void reportStep(String step) {
        reportTracking(step, trackingReport, "");
    }


    /**
     * 选区服
     *
     * @param serverId
     * @param serverName
     */
    public void selectServer(String serverId, String serverName) {
        // ReportParams are updated before the event is built, so the report request and the event
        // both carry the new server.
        this.serverId = serverId;
        this.serverName = serverName;

        ReportParams.serverId = serverId;
        ReportParams.serverName = serverName;

        Map<String, Object> params = EventParams.buildParams(serverId, serverName);
        trackEvent("event_selectServer", params);

        ApiUrls.selectServerRequest().start();
    }

    /**
     * 进入游戏
     *
     * @param roleId
     * @param roleName
     * @param roleLevel
     */
    public void enterGame(String roleId, String roleName, int roleLevel) {
        // roleLevel is stored only in the field and not in ReportParams. An ODM request goes out
        // alongside the enter-game request, and both replies come back to onRequestSuccess.
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        ReportParams.roleId = roleId;
        ReportParams.roleName = roleName;
        Map<String, Object> params = EventParams.buildParams(roleId, roleName, roleLevel, serverId, serverName);
        trackEvent("event_enterGame", params);
        requestOdm();
        HttpRequest request = ApiUrls.enterGameRequest(roleLevel);
        request.setCallback(this);
        request.start();


    }


    /**
     * Each event goes to the SDK's own report endpoint and, when a Tracker module exists, to that
     * tracker as well. params must not be null because its keys are read.
     */
    public void trackEvent(String name, Map<String, Object> params) {
        // Runs before the map is passed to the request and copied into the Bundle, so both see
        // whatever this call adds.
        EventParams.addEventParams(name, params);

        HttpRequest request = ApiUrls.reportRequest(name, params);
        request.start();

        Tracker tracker = ModuleRegistry.getInstance().getTracker();
        Bundle bundle = new Bundle();
        // Each value is turned into a string, so 42 becomes "42" and a null value becomes "null".
        for (String key : params.keySet()) {
            bundle.putString(key, String.valueOf(params.get(key)));
        }
        if (tracker != null) {
            tracker.logEvent(name, bundle);
        }
    }

    /**
     * Each report carries the step as both key and value, plus the session id, the current epoch
     * milliseconds as a string, and the message ("" when none is given).
     */
    private void reportTracking(String step, boolean report, String message) {
        if (!report) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put(step,step);
        params.put("trackReportExtra",sessionId);
        params.put("time",System.currentTimeMillis()+"");
        params.put("message",message);


        HttpRequest request = ApiUrls.reportRequest(step, params);
        request.start();
    }


    /**
     * Sends the purchase report first, then logs to the tracker; tracker exceptions are caught so
     * a failing tracker does not stop the caller.
     */
    public void trackPurchase(double amount, String currency) {
        EventParams.addPurchaseParams(amount, currency);
        // amount is turned into a string with String.valueOf, so 4.99 gives "4.99" and 5 gives
        // "5.0".
        Map<String, Object> params = EventParams.buildParams(String.valueOf(amount), currency);

        HttpRequest request = ApiUrls.reportRequest("event_purchase", params);
        request.start();
        try {
            Tracker tracker = ModuleRegistry.getInstance().getTracker();
            if (tracker != null) {
                tracker.logPurchase(amount, currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Always sends event_roleLevelUpgrade, and also sends event_roleLevelN when level N is on the
     * milestone list. The local Bundle is filled but never passed on.
     */
    public void trackRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        Map<String, Object> params = EventParams.buildParams(serverId, serverName, roleId, roleName, roleLevel);

        trackEvent("event_roleLevelUpgrade", params);
        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putInt("level", roleLevel);

        // Uses the server-supplied list saved from the ipc response, and the built-in list when
        // that value is empty or missing.
        String levelListStr = SharedPrefs.getString("level-event-list");
        if (TextUtils.isEmpty(levelListStr)) {
            levelListStr = "L10/L20/L25/L30/L40/L42/L60/L70/L80/L90/L100/L110/L120/L130/L135/L140/L150/L300/L400/L450/L500/";
        }

        // Matches "L" + level + "/" as a substring, so the trailing slash keeps level 4 from
        // matching "L40/", and level 42 matches "L42/" and sends event_roleLevel42; a list entry
        // without a closing "/" never matches.
        if (levelListStr.contains(String.format("L%s/", roleLevel))) {
            trackEvent("event_roleLevel" + roleLevel, params);
        }

    }

    @Override
    public void onRequestStart(HttpRequest request) {

    }

    @Override
    public void onRequestSuccess(HttpRequest request, JSONObject response) {
        // A missing resultCode reads as 0, so it fails the 200 check, and an "ipc" reply without
        // it takes the failure path with step "step_ipc_failure_error_0".
        int resultCode = response.optInt("resultCode");
        if (resultCode == 200) {
            // Only here is the install flag set, which stops requestIpc from sending install
            // tracking again.
            if (request.getTag().equals("tracking-install")) {
                SharedPrefs.putBoolean("kksdalsdjfqlwerwqerqrw", true);
            } else if (request.getTag().equals("ipc")) {

                // Every setting is written with optString, so a missing key stores "" and replaces
                // any earlier value.
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONObject json = data.optJSONObject("json");
                    SharedPrefs.putString("uploadUrl", data.optString("upload_url"));
                    SharedPrefs.putString("adsadas123123", data.optString("net_analysis"));
                    SharedPrefs.putString("sadhakjdhaskjdh1232143", data.optString("waitCheckIps"));
                    SharedPrefs.putString("CSAMessageReport", data.optString("CSAMessageReport"));
                    SharedPrefs.putString("CSAMessageWord", data.optString("CSAMessageWord"));
                    SharedPrefs.putString("CSAMessageUnreadCount", data.optString("CSAMessageUnreadCount"));
                    SharedPrefs.putString("CSAMessageUnreadCount", data.optString("CSAMessageUnreadCount"));
                    SharedPrefs.putString("CSAOnline", data.optString("CSAOnline"));
                    SharedPrefs.putString("CSAOnlineUploadImg", data.optString("CSAOnlineUploadImg"));
                    SharedPrefs.putString("vipClubUrl", data.optString("vipClubUrl"));
                    SharedPrefs.putString("FBid", data.optString("FBid"));
                    SharedPrefs.putString("FBclientToken", data.optString("FBclientToken"));
                    SharedPrefs.putString("FBServiceType", data.optString("FBServiceType"));
                    SharedPrefs.putString("isOpenTPayment", data.optString("isOpenTPayment"));
                    SharedPrefs.putString("isOpenGamotaPayment", data.optString("isOpenGamotaPayment"));
                    SharedPrefs.putString("sumAmountEventList", data.optString("sumAmountEventList"));
                    SharedPrefs.putString("level-event-list", data.optString("level-event-list"));



                    // Settings are stored before handleInitResponse runs, so modules started there
                    // can read them from SharedPrefs.
                    handleInitResponse(json);

                    // Set after handleInitResponse returns, so reportStep calls made inside the
                    // init success callback are still skipped when this is the first ipc reply.
                    trackingReport = json != null && json.optInt("isTrackingReport", 0) == 1;
                }
                ipcInProgress = false;
                reportTracking("step_ipc_success", true, "");
            } else if (request.getTag().equals("tracking-open-server")) {
                try {
                    // A response without "data" throws here, and the catch only prints it, so
                    // PaymentManager is not set up.
                    PaymentManager.getInstance().init(response.optJSONObject("data").optInt("type"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }else if (request.getTag().equals("get-url")) {

                // Nothing happens when "data" is absent. odmHandleBlock receives true when either
                // the bind email or the bind phone is empty, so a non-empty email with an empty
                // phone gives true.
                if(response.optJSONObject("data")!=null) {
                    String url = response.optJSONObject("data").optString("url");
                    String bindEmail = response.optJSONObject("data").optString("bind_email");
                    String bindPhone = response.optJSONObject("data").optString("bind_phone");

                    if (!url.isEmpty()) {
                        SharedPrefs.putString("OdmServiceUrl", url);
                    }

                    odmCallback.odmHandleBlock(bindEmail.isEmpty() || bindPhone.isEmpty());

                }
            }
        } else if (request.getTag().equals("ipc")) {
            // A non-200 reply to any other tag is ignored; for "ipc", init fails with the server
            // message and the step name includes the numeric code, for example
            // "step_ipc_failure_error_500".
            ipcInProgress = false;
            if (CallbackHub.getInstance().getInitCallback() != null) {
                CallbackHub.getInstance().getInitCallback().onInitializeFailure(response.optString("message"));
            }
            String message = response.optString("message");
            reportTracking("step_ipc_failure_error_" + response.optInt("resultCode"), true, message);
        }
    }

    /**
     * Only transport errors on "ipc" are handled; errors on other requests are dropped silently.
     */
    @Override
    public void onRequestError(HttpRequest request, Exception e) {
        if (request.getTag().equals("ipc")) {
            ipcInProgress = false;
            if (CallbackHub.getInstance().getInitCallback() != null) {
                CallbackHub.getInstance().getInitCallback().onInitializeFailure(e.getLocalizedMessage());
            }
            reportTracking("step_ipc_failure_network", true, e.getMessage());
        }
    }

    // Singleton
    static class SingletonHolder {
        /**
         * JVM class initialization creates this instance once, on the first getInstance call.
         */
        private static final DataManager INSTANCE = new DataManager();
    }
}
