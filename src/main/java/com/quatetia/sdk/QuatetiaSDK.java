/*
 * Exposes the SDK as static methods that forward to the object returned by
 * CallbackHub.getInstance(), so every call works on that one hub's state; this class has no
 * fields. Most methods are one-line pass-throughs, and a few add steps around the call. The
 * login-related entry points prepare a view and then record a "loginRegisterWindowPopup" event.
 * init checks the app id, payment logs the request JSON, showBindDialog checks the binding state
 * first, and requestPermission checks the permission before asking.
 */
package com.quatetia.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;

import quatetia.SdkLog;
import quatetia.CallbackHub;
import quatetia.PermissionUtils;
import quatetia.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

public class QuatetiaSDK {

  public static boolean accountIsBinded(){
    return CallbackHub.getInstance().isAccountBinded();
  }

  /**
   * Prepares the hub first, then records the popup event with an empty parameter map;
   * showAccountCenter and showLoginView follow the same two steps with the same event name.
   */
  public static void autoLogin(){
    CallbackHub.getInstance().prepareAutoLogin();
    CallbackHub.getInstance().trackEvent(
        "loginRegisterWindowPopup",
        new HashMap<>());
  }

  /**
   * Sends only a fixed event name with an empty map; no download details are passed.
   */
  public static void cdnDownloadEnd(){
CallbackHub.getInstance().trackEvent(
    "cdnDownloadEnd",
    new HashMap<>());
  }

  public static void cdnDownloadStart(){
    CallbackHub.getInstance().trackEvent(
        "cdnDownloadStart",
        new HashMap<>());
  }

  public static void createGameRole(String role_id, String role_name){
    CallbackHub.getInstance().createGameRole(role_id, role_name);
  }

  public static void enterGame(String role_id, String role_name, int role_level){
    CallbackHub.getInstance().enterGame(role_id, role_name, role_level);
  }

  public static Map<String, Map<String, String>> getProductInfoMap(){
   return CallbackHub.getInstance().getProductInfo();
  }

  public static boolean getIsTpp(){
    return CallbackHub.getInstance().isTpp();
  }

  public static void getTppUrl(PaymentParam params, ModTppCallback callback){
    CallbackHub.getInstance().getTppUrl(params, callback);
  }

  public static void init(Application application, String app_id, final InitializeListener initializeListener){
    // An empty or null app_id is only logged. Initialization still goes ahead with that
    // value.
    if(TextUtils.isEmpty(app_id)){
  Log.e("GameSdk","Init error with empty Client ID");
    }
    CallbackHub.getInstance().initSdk(application, app_id, initializeListener);
  }

  /**
   * Delegates with a null InitializeListener, so the hub gets no initialization listener from this
   * overload.
   */
  public static void init(Application application, String app_id){
    QuatetiaSDK.init(application, app_id, null);
  }

  public static void logout(){
    SdkLog.log("Logout.call");
    CallbackHub.getInstance().logout();
  }

  public static void onGameResourceLoadError(String product_id){
CallbackHub.getInstance().onResourceLoadError(product_id);
  }

  public static void onGameResourceLoading(String server_id, String role_id,
                                           long role_level, long role_vip_level, float amount){
    CallbackHub.getInstance().onResourceLoading(server_id, role_id, role_level, role_vip_level, amount);
  }

  public static void openVipCustomerService(){
    CallbackHub.getInstance().openVipService();
  }

  public static void paymentDefault(final PaymentParam params){
   // toJSON runs before pay, so a null params throws NullPointerException here and pay is never
   // reached; fields that are null do not appear in the logged JSON.
   SdkLog.log("payment params: " + params.toJSON().toString());
   CallbackHub.getInstance().pay(params);
  }

  public static void popupList(String level){
    CallbackHub.getInstance().popupList(level);
  }

  /**
   * When the permission is already granted, the callback is called at once, so a null callback
   * throws NullPointerException; otherwise the request and callback go to the PermissionHelper for
   * this context.
   */
  public static void requestPermission(Context context, String permission, PermissionCallback callback){
    Log.i("GameSdk_SDK","context="+context);
    Log.i("GameSdk_SDK","permission="+permission);
    // A null context is only logged; the permission check below still runs with it.
    if(context == null){
      Log.i("GameSdk_SDK","context == null");
    }
    boolean isGranted = PermissionUtils.checkPermission(context,permission);
    if(isGranted){
      callback.onPermissionGranted();
    }else{
      PermissionHelper helper = PermissionHelper.getInstance(context);
      helper.request(permission,callback);
    }
  }

  /**
   * Callable only on Android 12 (API level S) and up, as the annotation declares; the whole
   * request is left to PermissionUtils.
   */
  @RequiresApi(api = Build.VERSION_CODES.S)
  public static void requestScheduleExtraAlarmPermission(Context context, AlarmManager alarmManager, String packageName, PermissionCallback callback){
    PermissionUtils.requestScheduleExtraAlarm(context, alarmManager, packageName, callback);
  }

  public static void roleLevelUpgrade(int level){
    CallbackHub.getInstance().upgradeRoleLevel(level);
  }

  public static void selectGameServer(String server_id, String server_name){
    CallbackHub.getInstance().selectServer(server_id, server_name);
  }

  public static void setAccountListener(AccountListener accountListener){
CallbackHub.getInstance().setAccountListener(accountListener);
  }

  public static void setOdmServiceCallback(OdmServiceCallback callback){
    CallbackHub.getInstance().setOdmServiceCallback(callback);
  }

  public static void setPaymentListener(PaymentListener paymentListener){
CallbackHub.getInstance().setPaymentListener(paymentListener);
  }

  public static void setVipCustomerServiceMessageCallback(VipCustomerServiceMessageCallback callback){
    CallbackHub.getInstance().setVipCustomerServiceMessageCallback(callback);
  }

  public static void showAccountCenter(){
    CallbackHub.getInstance().prepareAccountCenter();
    CallbackHub.getInstance().trackEvent(
        "loginRegisterWindowPopup",
        new HashMap<>());
  }

  public static void showBindDialog(){
    // Shows the dialog only when the hub reports the account as not yet bound; a bound account
    // just gets a log line.
    if(!QuatetiaSDK.accountIsBinded()){
      CallbackHub.getInstance().showBindAccountDialog();
    }else{
      Log.i("GameSdkLog","Account is bind, no need to bind again");
    }
  }

 public static void showCafe(){
         CallbackHub.getInstance().showCafe();
 }

  public static void showFeedback(){
    CallbackHub.getInstance().showFeedback();
  }

  public static void showLoginView(){
    CallbackHub.getInstance().prepareLoginView();
    CallbackHub.getInstance().trackEvent(
        "loginRegisterWindowPopup",
        new HashMap<>());
  }

  public static void showOdmService(){
    CallbackHub.getInstance().showOdmService();
  }

  public static void startLoadingImage(){
CallbackHub.getInstance().trackEvent(
    "startLoadingImage",
    new HashMap<>());
  }

  /**
   * Unlike the fixed-name helpers above, the event name and parameters come from the caller and
   * are forwarded unchanged.
   */
  public static void trackEvent(String event_id, Map<String, Object> params){
    CallbackHub.getInstance().trackEvent(event_id, params);
  }

  public static void trackEvent2(String event_id, Map<String, Object> params){
    CallbackHub.getInstance().trackEvent2(event_id, params);
  }

  public static void translate(String source, String from_locale, String to_locale, TranslationCallback callback){
    CallbackHub.getInstance().translate(source, from_locale, to_locale, callback);
  }
}
