/*
 * Connects the game layer to the QuatetiaSDK, its ad helper, its word-masking library and Firebase
 * Crashlytics. The game calls public methods with JSON strings, which are parsed and forwarded to
 * SDK calls. Results travel back as strings through SdkUnityFunction.CBUnity under fixed callback
 * names such as LoginSdkCallBack, SDKPayResultCallBack, LogoutSdkCallBack and CommonSDKCallBack.
 * onCreate has to run first, because it stores the activity and context that requestPermission
 * reads later and registers the ad and ODM listeners. login and payNew each register a fresh
 * listener on every call before starting the SDK action, so the newest listener is the one that
 * receives the result.
 */
package com.quatalin.g01.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatetia.ad.QuatetiaAdHelper;
import com.quatetia.ad.QuatetiaAdStateListener;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.quatetia.wordsmasking.ChatMaskingFilterCallback;
import com.quatetia.wordsmasking.ChatMaskingShieldCallback;
import com.quatetia.wordsmasking.WordsMasking;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quatalin.g01.Logger;
import com.quatalin.g01.SdkUnityFunction;
import com.quatalin.g01.activity.UnityMainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    /**
     * appid is sent back to the game as sdk_appid in the login and bind payloads, while adid and
     * sdkKey are only handed to QuatetiaAdHelper.init in onCreate.
     */
    public static String appid = "YOUR_APP_ID";
    public static String adid = "YOUR_AD_ID";
    public static String sdkKey = "YOUR_SDK_KEY";
    /**
     * Set by the first initSdk call and never cleared, so later initSdk calls on the same instance
     * return at once.
     */
    boolean isInit = false;
    /**
     * activity and context are assigned only in onCreate; requestPermission and its callback use
     * these fields, so before onCreate they are still null.
     */
    Activity activity;
    Context context;
    /**
     * Written by the login success callback and placed in the LoginSdkCallBack payload; bind
     * callbacks do not change it.
     */
    private String uid;
    /**
     * Price cache keyed by product id, each entry holding currencyCode and amount; filled on the
     * first getProductPrice call and then kept for the life of this instance.
     */
    Map<String, Map<String, String>> allPriceMap = null;

    /**
     * Registers listeners before any other SDK use: word masking, the ad helper (also initialised
     * here) and the ODM block callback. Every later ad result and ODM decision arrives through the
     * callbacks set up in this method.
     */
    public void onCreate(Bundle savedInstanceState, Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        Logger.log("SdkManager  onCreate" + savedInstanceState);
        //初始化淫秽屏蔽功能
        WordsMasking.setChatMessageMaskingCallback(
                //聊天敏感词过滤回调方法
                new ChatMaskingFilterCallback() {
                    // Both masking callbacks have empty bodies, so filter and shield results are
                    // not passed on to the game.
                    @Override
                    public void OnFiltered(String input) {
                    }
                },
                //聊天涉黄屏蔽回调方法
                new ChatMaskingShieldCallback() {
                    @Override
                    public void OnShielded(String input) {
                    }
                });
        //初始化回调请在EskyfunAdStateListener中设置
        QuatetiaAdHelper.init(context, sdkKey, adid, new QuatetiaAdStateListener() {
            @Override
            public void onLoading() {
                /**
                 * 处理广告加载中的状态
                 */
                UnityMainActivity.log("广告加载中");
            }

            @Override
            public void onReward(String value) {
                /**
                 * 处理激励视频观看关闭并发放奖励等的回调
                 */
                UnityMainActivity.log("激励视频观看关闭并发放奖励等的回调");
                // The reward value goes to the game unchanged, with no parsing here.
                SdkUnityFunction.CBUnity("LoadingAdvertisinCallBack", value);
            }

            @Override
            public void onLoadError(String error) {
                /**
                 * 处理广告加载失败的状态
                 */
                UnityMainActivity.log("广告加载失败" + error);
                // Only the fixed "-1" reaches the game; the error text is written to the log
                // alone.
                SdkUnityFunction.CBUnity("LoadingAdvertisinCallBack", "-1");
            }

            @Override
            public void onAdClicked() {
                /**
                 * 处理广告被点击
                 */
                UnityMainActivity.log("点击广告");
            }

            @Override
            public void onAdRequestStarted() {
                UnityMainActivity.log("开始请求广告");
            }
        });
        // The block flag is turned into a string for the game: true becomes "1" and false becomes
        // "0" under OdmCallBack.
        QuatetiaSDK.setOdmServiceCallback(new OdmServiceCallback() {
            @Override
            public void odmHandleBlock(boolean isBlock) {
                if (isBlock) {
                    SdkUnityFunction.CBUnity("OdmCallBack", "1");
                } else {
                    SdkUnityFunction.CBUnity("OdmCallBack", "0");
                }
            }
        });
    }

    /**
     * 渠道中心初始化
     */
    public void initSdk(Activity activity, final Context context) {
        // The flag is set before logging, so a second call returns here without repeating
        // anything.
        if (isInit) {
            return;
        }
        isInit = true;
        Logger.log("SdkManager  initSdk");
    }

    public void onLoginVerifyed(Activity activity, String token) {

    }

    /**
     * 登录功能
     *
     * @param activity
     * @param context
     * @param json
     */
    public void login(Activity activity, final Context context, String json) {
        Logger.log("+++++++++++++++++++++++++++ login:");
        // The listener is set before autoLogin is called so the login result reaches it; each
        // login call replaces the previous listener.
        QuatetiaSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(String userId, String userToken) {
                // 登录成功
                uid = userId;
                // By this point uid has already been stored in the field, so the payload below
                // uses the same value.
                Logger.log("登录结果:" + userId + ", " + userToken);
                try {
                    // Example payload: userId "u1" and token "t1" give
                    // {"sdk_uid":"u1","sdk_token":"t1","sdk_appid":appid} under LoginSdkCallBack;
                    // if building it throws, only a stack trace is printed and the game gets
                    // nothing.
                    JSONObject jsb = new JSONObject();
                    jsb.put("sdk_uid", uid);
                    jsb.put("sdk_token", userToken);
                    jsb.put("sdk_appid", appid);
                    SdkUnityFunction.CBUnity("LoginSdkCallBack", jsb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Logout and account deletion both end in LogoutSdkCallBack with an empty string,
            // through logoutSuccess and exitGame respectively.
            @Override
            public void didLogout() {
                // 注销回调
                logoutSuccess();
            }

            @Override
            public void didBindSuccess(String userId, String userToken) {
                // 账号绑定成功回调
                try {
                    // Same shape as the login payload but under SDKAccountBindCallBack, built from
                    // the callback's own userId rather than the stored uid.
                    JSONObject jsb = new JSONObject();
                    jsb.put("sdk_uid", userId);
                    jsb.put("sdk_token", userToken);
                    jsb.put("sdk_appid", appid);
                    SdkUnityFunction.CBUnity("SDKAccountBindCallBack", jsb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didAccountDeleted(String userId) {
                exitGame();
            }

        });

        // The "sdklog" message is sent to the game before autoLogin, so it arrives even when
        // autoLogin throws.
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("sdklog", "SDK goto Login");
            CommonSDKCallBack(jsb.toString());
            QuatetiaSDK.autoLogin();
        } catch (Exception e) {
            // On failure the exception message is sent under the key "sdk login error"; if
            // reporting that also fails, the stack trace printed is that of the first exception,
            // e.
            try {
                JSONObject jsb = new JSONObject();
                jsb.put("sdk login error", e.getMessage());
                CommonSDKCallBack(jsb.toString());
            } catch (Exception e1) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Dispatches by exact name; any other name is ignored. A null func throws NullPointerException
     * from equals, and nothing here catches it.
     */
    public void api(String func, String json) {
        if (func.equals("trackEvent")) {
            trackEvent(json);
        } else if (func.equals("trackEvent2")) {
            trackEvent2(json);
        }
    }

    /**
     * Builds the attribute map from a flat JSON object. For example
     * {"key":"lv_up","val":"5","srv":"s1"} gives trackEvent("lv_up", {lv_up:"5", srv:"s1"}). If
     * key or val is missing, getString throws, the exception is caught, and no event is sent.
     */
    void trackEvent(String json) {
        try {
            JSONObject jsb = new JSONObject(json);
            String key = jsb.getString("key");
            String val = jsb.getString("val");
            Map<String, Object> attr = new HashMap<>();
            attr.put(key, val);
            Iterator<String> it = jsb.keys();
            while (it.hasNext()) {
                String k = it.next();
                // key and val are skipped so that they are not stored under their own names,
                // because val is already stored under the event's key.
                if (!k.equals("key") && !k.equals("val")) {
                    String v = jsb.getString(k);
                    attr.put(k, v);
                }
            }
            QuatetiaSDK.trackEvent(key, attr);
            Logger.log("Send trackEvent key:" + key + "  value:" + val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds exactly the same map as trackEvent and differs only in calling
     * QuatetiaSDK.trackEvent2.
     */
    void trackEvent2(String json) {
        try {
            JSONObject jsb = new JSONObject(json);
            String key = jsb.getString("key");
            String val = jsb.getString("val");
            Map<String, Object> attr = new HashMap<>();
            attr.put(key, val);
            Iterator<String> it = jsb.keys();
            while (it.hasNext()) {
                String k = it.next();
                if (!k.equals("key") && !k.equals("val")) {
                    String v = jsb.getString(k);
                    attr.put(k, v);
                }
            }
            QuatetiaSDK.trackEvent2(key, attr);
            Logger.log("Send trackEvent2 " + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示退出游戏对话框
     *
     * @param context
     */
    public boolean hasExitDialog(Context context) {
        return false;
    }

    public void showExitDialog(Context context) {
    }

    /**
     * 退出游戏时的回调
     */
    public void exitGame() {
        Logger.log("doExit!");
        SdkUnityFunction.CBUnity("LogoutSdkCallBack", "");
    }

    /**
     * 支付功能
     *
     * @param activity
     * @param context
     * @param payInfo  支付信息 json
     */
    public void payNew(Activity activity, final Context context, String payInfo) {
        // Parses the order, registers a payment listener, then starts the payment through
        // paymentDefault. A JSONException from any required field is caught at the end, before the
        // listener is set or a payment starts.
        Logger.log("payNew+++++" + payInfo);
        try {
            // All getString fields are required even though only custom, cfgId, productId,
            // postAmount and playerLevel reach the payment request; a missing field aborts the
            // purchase.
            JSONObject json = new JSONObject(payInfo);
            String uid = json.getString("userID");
            String cfgId = json.getString("cfgId");
            String pid = json.getString("playerId");
            String pName = json.getString("playerName");
            String pLv = json.getString("playerLevel");
            String pVipLv = json.getString("playerVip");
            String sId = json.getString("serverId");
            String sName = json.getString("serverName");
            String postAmount = json.getString("postAmount");
            String exchange = json.getString("exchange");
            String productId = json.getString("productId");
            String productName = json.getString("productName");
            String productDesc = json.getString("productDesc");
            String custom = json.getString("custom");
            String orderNo = json.getString("orderId");

            String partyName = json.getString("partyName");
            // The default "0" applies when reincarnationCount is absent, since that field is
            // checked with has before it is read.
            String reincarnationCnt = "0";

            String productCount = json.getString("count");
            String productType = json.getString("productType");
            String roleState = json.getString("roleState");
            String diamondCost = json.getString("diamond");
            String rechargeCurrency = json.getString("currency");
            if (json.has("reincarnationCount")) {
                reincarnationCnt = json.getString("reincarnationCount");
            }

            // custom and cfgId are joined with a comma, for example "abc" and "101" giving
            // "abc,101"; this becomes the request's extra field.
            String extra = custom + "," + cfgId;
            Logger.log(" 发起购买：" + cfgId + " , " + productId + " , " + postAmount + " , " + extra);

            // Both failure paths send GenerateString("err", err), and success always sends
            // GenerateString("suc", "success"); the string passed to paymentSuccess is only
            // logged.
            QuatetiaSDK.setPaymentListener(new PaymentListener() {
                @Override
                public void setupHelperFailed(String err) {
                    Logger.log("Billing failure, error:" + err);
                    SdkUnityFunction.CBUnity("SDKPayResultCallBack", SdkUnityFunction.GenerateString("err", err));
                }

                @Override
                public void paymentFailed(String err) {
                    Logger.log("Billing failure, error:" + err);
                    SdkUnityFunction.CBUnity("SDKPayResultCallBack", SdkUnityFunction.GenerateString("err", err));
                }

                @Override
                public void otherPaymentFinish() {
                }

                @Override
                public void paymentSuccess(String productId) {
                    Logger.log("Billing Success, : " + productId);
                    SdkUnityFunction.CBUnity("SDKPayResultCallBack", SdkUnityFunction.GenerateString("suc", "success"));
                }

                @Override
                public void paymentStart(String productId) {
                }
            });
            // put errors are caught by this inner try, so paymentDefault still runs with whatever
            // fields were added. currencyCode is fixed to "$" and discount to 1, time is the
            // current milliseconds as a string, and pid repeats cfgId.
            JSONObject pay = new JSONObject();
            try {
                pay.put("productId", productId);
                pay.put("extra", extra);
                pay.put("amount", postAmount);
                pay.put("currencyCode", "$");
                pay.put("time", System.currentTimeMillis() + "");
                pay.put("discount", 1);
                pay.put("level", pLv);
                pay.put("pid", cfgId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            QuatetiaSDK.paymentDefault(new PaymentParam(pay));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色创建日志
     *
     * @param activity
     * @param context
     * @param logInfo
     */
    public void createRoleLog(Activity activity, final Context context, String logInfo) {
        // Log type 1 leads to QuatetiaSDK.createGameRole in roleInfoLog.
        Logger.log("createRoleLogNew+++++" + logInfo);
        roleInfoLog(context, 1, logInfo);
    }

    /**
     * 角色升级等级更新日志
     *
     * @param activity
     * @param context
     * @param logInfo
     */
    public void roleLvUpgradeLog(Activity activity, final Context context, String logInfo) {
        // Log type 2 sends only the parsed playerLevel to QuatetiaSDK.roleLevelUpgrade.
        Logger.log("roleLvUpgradeLogNew+++++" + logInfo);
        roleInfoLog(context, 2, logInfo);
    }

    /**
     * 人物进入游戏日志
     *
     * @param activity
     * @param context
     * @param logInfo
     */
    public void enterSceneLog(Activity activity, final Context context, String logInfo) {
        // Log type 3 leads to QuatetiaSDK.enterGame with the player id, name and integer level.
        Logger.log("enterSceneLogNew+++++" + logInfo);
        roleInfoLog(context, 3, logInfo);
    }

    /**
     * 选服日志
     *
     * @param activity
     * @param context
     * @param logInfo
     */
    public void selectServerLog(Activity activity, final Context context, String logInfo) {
        // Log type 4 sends only serverId and serverName to QuatetiaSDK.selectGameServer.
        Logger.log("selectServer+++" + logInfo);
        roleInfoLog(context, 4, logInfo);
    }

    /**
     * @param context
     * @param logType 1://角色创建日志 2://角色升级等级更新日志 3://人物进入游戏日志 4://选服日志
     * @param logInfo
     */
    void roleInfoLog(final Context context, int logType, String logInfo) {
        // Every field read with getString must be present, even those the SDK calls below do not
        // use; roleUTime, partyId and roleFight are optional. A missing field throws
        // JSONException, which is caught, and nothing is reported.
        try {
            JSONObject json = new JSONObject(logInfo);
            String pId = json.getString("playerId");
            String pName = json.getString("playerName");
            String pLevel = json.getString("playerLevel");
            String pVip = json.getString("vipLevel");
            String pSex = json.getString("roleSex");
            String cTime = json.getString("roleCTime");
            String utime = "0";
            if (json.has("roleUTime")) {
                utime = json.getString("roleUTime");
            }
            String pUnion = json.getString("partyName");
            String sId = json.getString("serverId");
            String sName = json.getString("serverName");
            String pDiamond = json.getString("diamond");
            String pStatus = json.getString("roleState");

            String pGuildId = null;
            String pCombatPower = null;
            if (json.has("partyId")) {
                pGuildId = json.getString("partyId");
            }
            if (json.has("roleFight")) {
                pCombatPower = json.getString("roleFight");
            }

            String pGoldNum = json.getString("charge");
            // Only types 1 to 4 reach the SDK. For types 2 and 3, a playerLevel that is not an
            // integer, such as "10.5", throws NumberFormatException, which the JSONException catch
            // does not handle, so it reaches the caller.
            if (logType == 1) {
                QuatetiaSDK.createGameRole(pId, pName);
            } else if (logType == 2) {
                QuatetiaSDK.roleLevelUpgrade(Integer.parseInt(pLevel));
            } else if (logType == 3) {
                QuatetiaSDK.enterGame(pId, pName, Integer.parseInt(pLevel));
            } else if (logType == 4) {
                QuatetiaSDK.selectGameServer(sId, sName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示账号中心
     *
     * @param activity
     * @param context
     */
    public void switchAccount(Activity activity, final Context context) {
        // hasSwitchAccount returns true, so account switching is routed to the SDK's account
        // center.
        QuatetiaSDK.showAccountCenter();
    }

    /**
     * 注销账号返回后通知事件
     */
    public void logoutSuccess() {
        // Reached from the account listener's didLogout callback; the game receives
        // LogoutSdkCallBack with an empty value.
        Logger.log("注销账号成功!");
        SdkUnityFunction.CBUnity("LogoutSdkCallBack", "");
    }

    /**
     * @param activity
     * @param context
     */
    public void logout(Activity activity, final Context context) {
    }

    public void showFeedback() {
        QuatetiaSDK.showFeedback();
    }

    /**
     * 是否有渠道中心
     *
     * @param context
     */
    public boolean hasChannelCenter(Context context) {

        // Fixed capability answers: no channel center, account switching supported, and no logout
        // through this class.
        return false;
    }

    /**
     * 是否支持切换帐号
     */
    public boolean hasSwitchAccount() {

        return true;
    }

    /**
     * 是否支持注销账号
     */
    public boolean hasLogout() {

        return false;
    }

    /**
     * 渠道中心界面
     *
     * @param context
     */
    public void openChannelCenter(Context context) {

    }

    public String getGameChannelId() {

        // The channel id and both channel parameters are always empty strings.
        return "";
    }

    public String getChannelParameter1() {

        return "";
    }

    public String getChannelParameter2() {

        return "";
    }

    /**
     * All lifecycle hooks below have empty bodies, so activity events are not passed on to the SDK
     * through this class.
     */
    public void onStart(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false leaves every key event unconsumed.
        return false;
    }


    public String query(String function, String json) {

        // Always returns "" whatever function is asked for.
        return "";
    }

    public void buyItemLog(String jsondata) {
    }

    public void updateUserId(Context context, String uid) {
        try {
            // Only the uid reaches Crashlytics; context is not used, and failures are printed
            // instead of thrown.
            FirebaseCrashlytics.getInstance().setUserId(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeUserData(Context context, String key) {
    }

    public void putUserData(Context context, String key, String value) {
        try {
            // Each call sets one Crashlytics custom key; removeUserData has an empty body, so keys
            // set here are not removed through this class.
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUniqueId(Context context, String value) {
    }

    public void postException(int exceptionType, String exceptionClass, String exceptionMsg, String stackTrace) {
        try {
            // Only exceptionMsg becomes the exception message; exceptionType, exceptionClass and
            // stackTrace are not passed on. The recorded stack trace is that of this method.
            Throwable err = new Exception(exceptionMsg);
            FirebaseCrashlytics.getInstance().recordException(err);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断游客是否绑定了账号
    public boolean checkAccountBind() {
        try {
            // Returns false both when the guest account is unbound and when the SDK call throws.
            return QuatetiaSDK.accountIsBinded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 调用绑定弹窗
     */
    public void showBindDialog() {
        try {
            QuatetiaSDK.showBindDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOdmService() {
        try {
            QuatetiaSDK.showOdmService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //申请权限
    public void requestPermission(String permission) {
        try {
            // Reads the stored context and activity from onCreate. Neither callback sends anything
            // back to the game, so the game has to check the outcome with CheckPermission.
            QuatetiaSDK.requestPermission(this.context, permission, new PermissionCallback() {
                @Override
                public void onPermissionDenied() {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                    }
                }

                @Override
                public void onPermissionGranted() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowAdvertising(Activity act, final String placement, final String extra) {
        // Returns nothing; the game learns of ad results only through the listener set up in
        // onCreate.
        QuatetiaAdHelper.showAd(act, placement, extra);
    }

    /**
     * Returns {"currencyCode":...,"amount":...} for one product. For example, if product "p1" maps
     * to USD and 0.99, the result is {"currencyCode":"USD","amount":"0.99"}. An unknown id gives
     * both values as empty strings.
     */
    public String getProductPrice(String productID) {
        try {
            // The SDK map is fetched and every entry logged only while the cache is null, so after
            // a non-null result the SDK is not asked again.
            if (allPriceMap == null) {
                allPriceMap = QuatetiaSDK.getProductInfoMap();
                if (allPriceMap != null) {
                    Iterator<Map.Entry<String, Map<String, String>>> entrys = allPriceMap.entrySet().iterator();
                    while (entrys.hasNext()) {
                        Map.Entry<String, Map<String, String>> entry = entrys.next();
                        Map<String, String> value = entry.getValue();
                        Logger.log("获取地区价格 productId:" + entry.getKey() + "  currencyCode:" + value.get("currencyCode") + "  amount:" + value.get("amount"));
                    }
                }
            }
            if (priceJson == null) {
                priceJson = new JSONObject();
            }
            // The shared object is reset on every call so a price from the previous product cannot
            // leak into an unknown product's result.
            priceJson.put("currencyCode", "");
            priceJson.put("amount", "");
            if (allPriceMap != null) {
                Map<String, String> info = allPriceMap.get(productID);
                if (info != null) {
                    String currenCode = info.get("currencyCode");
                    String amount = info.get("amount");
                    priceJson.put("currencyCode", currenCode);
                    priceJson.put("amount", amount);
                    Logger.log("获取地区价格：" + productID + "  currency：" + currenCode + "  amount：" + amount);
                } else {
                    Logger.log("获取地区价格失败1：" + productID);
                }
            } else {
                Logger.log("获取地区价格失败2：" + productID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return priceJson.toString();
    }

    /**
     * A single JSONObject reused by every getProductPrice call, which overwrites its two keys each
     * time.
     */
    JSONObject priceJson = null;

    /**
     * Both branches give the game the same {"funcName":"OpenURL","url":...} message through
     * CommonSDKCallBack. In TPP mode the URL comes from the SDK; otherwise the url from the input
     * is used. level and url are both required even though each branch uses only one of them.
     */
    public void JumpTppURL(String json) {
        try {
            Logger.log("JumpTppURL json:" + json);
            JSONObject jsb = new JSONObject(json);
            String level = jsb.getString("level");
            String url = jsb.getString("url");
            if (QuatetiaSDK.getIsTpp()) {
                Logger.log("JumpTppURL getIsTpp");
                JSONObject pay = new JSONObject();
                pay.put("currencyCode", "$");
                pay.put("time", System.currentTimeMillis() + "");
                pay.put("discount", 1);
                pay.put("level", level);
                // The URL arrives through the callback, so in TPP mode the game's message is sent
                // from urlCallBack and not before this method returns.
                QuatetiaSDK.getTppUrl(new PaymentParam(pay), new ModTppCallback() {

                    @Override
                    public void urlCallBack(final String tppUrl) {
                        Logger.log("tpp Url:" + tppUrl);
                        try {
                            JSONObject urlJson = new JSONObject();
                            urlJson.put("funcName", "OpenURL");
                            urlJson.put("url", tppUrl);
                            CommonSDKCallBack(urlJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    JSONObject urlJson = new JSONObject();
                    urlJson.put("funcName", "OpenURL");
                    urlJson.put("url", url);
                    CommonSDKCallBack(urlJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通用回调
    public void CommonSDKCallBack(String json) {
        // Shared channel for logs, login errors and OpenURL requests, which the game tells apart
        // by the JSON keys.
        SdkUnityFunction.CBUnity("CommonSDKCallBack", json);
    }

    /**
     * 通用扩展
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    ;

    /**
     * 通用扩展
     *
     * @param func
     * @param json
     */
    public String CommonSDKFunc(Activity activity, final Context context, String func, String json) {
        // Only CheckPermission returns a value, "1" or "0". All other branches, unknown names and
        // a null func (switch on a null String throws, and the catch handles it) return "".
        try {
            switch (func) {
                case "JumpTppURL":
                    JumpTppURL(json);
                    break;
                case "PopupList":
                    PopupList(json);
                    break;
                case "CheckPermission":
                    return IsPermissionGranted(context, json) ? "1" : "0";
                case "RequestPermission":
                    RequestPermission(activity, json);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects {"permission":"<name>"}; returns false for a denied permission and for malformed or
     * missing JSON.
     */
    public boolean IsPermissionGranted(final Context context, String json) {
        try {
            Logger.log("IsPermissionGranted:" + json);
            JSONObject jsb = new JSONObject(json);
            String permission = jsb.getString("permission");
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void RequestPermission(final Activity activity, String json) {
        try {
            Logger.log("RequestPermission:" + json);
            // Both permission and a numeric code are required: if code is missing or not an
            // integer, the method throws before requestPermission is called. The request itself
            // passes only the permission name.
            JSONObject jsb = new JSONObject(json);
            String permission = jsb.getString("permission");
            String code = jsb.getString("code");
            int requestCode = Integer.parseInt(code);
            requestPermission(permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PopupList(String json) {
        try {
            Logger.log("popupList:" + json);
            // Only the level string from the JSON is passed to QuatetiaSDK.popupList; a missing
            // level means no popup.
            JSONObject jsb = new JSONObject(json);
            String level = jsb.getString("level");
            QuatetiaSDK.popupList(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
