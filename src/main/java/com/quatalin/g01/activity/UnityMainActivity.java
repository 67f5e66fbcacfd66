/*
 * Hosts the Unity game as its only Android activity and bridges calls from the game to a channel
 * SdkManager and to platform services. Most public methods are entry points the game calls. They
 * either pass through to `manager`, often after moving onto the UI thread, or answer directly from
 * Android: device info, notch height, clipboard, screen brightness, signing certificate digest.
 * Every lifecycle callback runs the superclass first and then forwards to the same manager. A
 * static mainActivity, set in onCreate and cleared in onDestroy, is shared by these paths and lets
 * only one instance initialise the SDK. Answers that cannot be returned at once, such as
 * brightness, go back to the game through SdkUnityFunction.CBUnity.
 */
package com.quatalin.g01.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayerActivity;
import com.quatalin.g01.DeviceInfo;
import com.quatalin.g01.Logger;
import com.quatalin.g01.MD5Util;
import com.quatalin.g01.NotchUtil;
import com.quatalin.g01.PermissionsChecker;
import com.quatalin.g01.SdkUnityFunction;
import com.quatalin.g01.sdk.SdkManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class UnityMainActivity extends UnityPlayerActivity {

    public static final String TAG = "UnityMainActivityTag";

    /**
     * Written to the log on every onStart.
     */
    private static final String version = "1.0.0";

    private static boolean showLog = false;


    ///////////////////////////////////////////////////////////////
    // common defines below
    public static final int PERMISSIONS_GRANTED = 0; // Permission
                                                     // granted
    public static final int PERMISSIONS_DENIED = 1; // Permission
                                                    // denied

    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Joined with the package name in startAppSettings to build the data URI of the app details
     * screen, e.g. "package:" + getPackageName().
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // Android
                                                                 // 获取应用详情页面
    private static Activity mainActivity = null;
    /**
     * Built in onCreate; checkRecorderPermission uses it to test RECORD_AUDIO before asking the
     * manager to request it.
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Keeps showMissingPermissionDialog to one dialog at a time; onCreate resets it, and so does
     * either dialog button.
     */
    private boolean isShowMissing = false; // 是否显示权限失败消息

    /**
     * Set to this activity in onCreate and null before then, so methods that pass it to the
     * manager must run after onCreate.
     */
    Context mContext = null;

    /**
     * Values for Message.what in screenBrightnessHandler: 0 reads the brightness, 1 writes it.
     */
    private static final int GetBrightness = 0, SetBrightness = 1;

    /**
     * Created with no Looper argument while the activity is being built on the main thread, so it
     * runs there. The brightness methods post to it, which means window attributes are read and
     * changed on the main thread whatever thread the game calls from.
     */
    private Handler screenBrightnessHandler = new Handler() {
        public void handleMessage(Message msg) {
            WindowManager.LayoutParams params = UnityMainActivity.this.getWindow().getAttributes();
            int what = msg.what;
            Logger.log("handleMessage light what:" + what + " screenBrightness:" + params.screenBrightness + " obj:" + msg.obj);
            switch (what) {
                case GetBrightness:
                    // Sends the value back as a string through the GetScreenBrightnessCallBack
                    // message. screenBrightness is 0 to 1, or negative when the window does not
                    // override the system level, e.g. "-1.0".
                    SdkUnityFunction.CBUnity("GetScreenBrightnessCallBack", ((Float) params.screenBrightness).toString() );
                    break;
                case SetBrightness:
                    // msg.obj must be a Float, which SetSreenBrightness supplies. A value from 0
                    // to 1 fixes the window's brightness, and a negative value hands control back
                    // to the system setting.
                    params.screenBrightness = (Float) msg.obj;
                    UnityMainActivity.this.getWindow().setAttributes(params);
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {

        // Only the first instance becomes mainActivity. An instance created while it is still set
        // finishes at once and never calls manager.onCreate.
        if (mainActivity != null) {
            Logger.log("onCreate second in! finish it!");
            super.onCreate(savedInstanceState);
            finish();
        } else {

            mainActivity = this;

            // Must come before super.onCreate, which sets up the player's content; window features
            // cannot be requested after content is added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
            super.onCreate(savedInstanceState);
            getWindow().setFormat(PixelFormat.RGBX_8888);

            mContext = this;
           
            // permission
            mPermissionsChecker = new PermissionsChecker(this);

            isShowMissing = false;
            // Called last, so the manager sees a created activity and mContext is already set.
            manager.onCreate(savedInstanceState, mainActivity, mContext);
        }
    }

    /**
     * Field initialiser, so the manager exists before onCreate. No shown code reassigns it.
     */
    SdkManager manager = new SdkManager();
    /**
     * Reached from allPermissionsGranted, and the game may also call it directly.
     */
    public void initSdk() {
        if (manager != null)
            manager.initSdk(this, mContext);
    }

    /**
     * Moved to the UI thread so any SDK login UI is built on the main thread, whichever thread the
     * game calls from.
     */
    public void loginSdk(final String customInfo) {
        runOnUiThread(new Runnable() {
            public void run() {
                manager.login(UnityMainActivity.this, mContext, customInfo);
            }
        });
    }

    /**
     * Runs on the caller's thread and hands the verification code straight to the manager.
     */
    public void onLoginVerifyed(String code) {
        manager.onLoginVerifyed(this, code);
    }


    public void Showlog(boolean value) {

        showLog = value;

    }

    /**
     * Kills the process right after finish(), so later lifecycle callbacks such as onDestroy are
     * not guaranteed to reach the manager.
     */
    public void quitkApp() {
        runOnUiThread(new Runnable() {
            public void run() {

                Logger.log("QuitkApp");
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public void switchAccount() {
        if (manager != null)
            manager.switchAccount(this, mContext);
    }

    public boolean hasSwitchAccount() {

        if (manager != null) {
            return manager.hasSwitchAccount();
        } else {
            return false;
        }
    }

    public boolean hasLogout() {

        if (manager != null) {
            return manager.hasLogout();
        } else {
            return false;
        }
    }

    /**
     * Runs on the UI thread, like login and payNew, because the SDK may show UI.
     */
    public void logout() {
        runOnUiThread(()->{
            manager.logout(UnityMainActivity.this, UnityMainActivity.this.mContext);

        });


    }


    /**
     * Returns false when there is no manager. The game can use the answer to choose between
     * showExitDialog and its own exit flow.
     */
    public boolean hasExitDialog() {

        if (manager != null) {
            return manager.hasExitDialog(mContext);
        } else {
            return false;
        }
    }
    /**
     * Channel values come from the manager. Each of these getters returns "" instead of null when
     * there is no manager.
     */
    public String getGameChannelId()
    {

        if (manager != null) {
            return manager.getGameChannelId();
        } else {
            return "";
        }
    }

    public String getChannelParameter1() {

        if (manager != null) {
            return manager.getChannelParameter1();
        } else {
            return "";
        }
    }
    public String getChannelParameter2()
    {
        if (manager != null) {
            return manager.getChannelParameter2();
        } else {
            return "";
        }
    }

    public void showExitDialog() {
        if (manager != null)
            manager.showExitDialog(mContext);
    }

    public boolean hasChannelCenter() {

        if (manager != null) {
            return manager.hasChannelCenter(mContext);
        } else {
            return false;
        }
    }

    public void openChannelCenter() {
        if (manager != null)
            manager.openChannelCenter(mContext);
    }

    /**
     * buyJson is passed through unchanged. The call is posted to the UI thread, so it returns
     * before the purchase starts.
     */
    public void payNew(String buyJson) {

        runOnUiThread(()->{
            manager.payNew(this, mContext, buyJson);

        });



    }

    /**
     * These logging calls run on the caller's thread, unlike login, logout and payNew.
     */
    public void CreateRoleLog(String roleJson) {
        if (manager != null)
            manager.createRoleLog(this, mContext, roleJson);
    }

    public void RoleLvUpgradeLog(String roleJson) {
        if (manager != null)
            manager.roleLvUpgradeLog(this, mContext, roleJson);
    }

    public void EnterSceneLog(String sceneJson) {

        if (manager != null)
            manager.enterSceneLog(this, mContext, sceneJson);
    }

    public void SelectServerLog(String selectJson) {
        if (manager != null)
            manager.selectServerLog(this, mContext, selectJson);
    }

    public void buyItemLog(String buyItemJson) {
        if (manager != null)
            manager.buyItemLog(buyItemJson);
    }

    public void exitGame() {

        if (manager != null) {
            manager.exitGame();
        }
    }

    public void showFeedback() {

        if (manager != null) {
            manager.showFeedback();
        }
    }

    // ////////////////////////////////////////////////////////////////////

    // 系统发布用的常用接口 不在SDKManager中

    // Android系统 版本号
    public String GetDeviceVersion() {

        // Android version name as a string, e.g. "12", not the API level.
        return Build.VERSION.RELEASE;
    }

    // 检查存储卡是否准备好
    public boolean CheckExternalStorage() {
        // True only for MEDIA_MOUNTED, so storage mounted read-only, or absent, reports false.
        String State = Environment.getExternalStorageState();
        if (State != null) {
            return State.equals(Environment.MEDIA_MOUNTED);
        } else {
            return false;
        }
    }

    ///// DeviceInfo Start//////
    // 获取 MAC地址
    public String GetMAC() {
        return DeviceInfo.GetMAC(mContext);
    }

    // 检查是否模拟器
    public boolean CheckEmulator() {

        return DeviceInfo.CheckEmulator(mContext);
    }

    // 获取 MEID
    public String GetMEID() {
        return DeviceInfo.GetMEID(mContext);
    }

    // 获取 IMEI
    public String[] GetIMEI() {
        // Replaces null entries with "" so the array handed to the game holds no nulls. GetIMEI
        // must return a non-null array.
        String[] imeis = DeviceInfo.GetIMEI(mContext);
        for (int i = 0; i < imeis.length; i++) {
            if (imeis[i] == null)
                imeis[i] = "";
        }
        return imeis;
    }

    // 获取 package name
    public String GetPackageName() {

        return DeviceInfo.GetPackageName(mContext);
    }

    // 获取 cpu 型号 或 名称
    public String getCpuName() {

        return DeviceInfo.getCpuName();
    }

    ////// DeviceInfo END///

    public void onStart() {
        // Forwards to the manager first, then schedules the full-screen and permission work.
        super.onStart();
        if (manager != null)
            manager.onStart(this);

        Logger.log("version:" + version);

        // The Handler is created on the main thread, so the task runs there 500 ms after onStart
        // returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotchUtil.openFullScreenModel(mainActivity);
                // Android12 权限请求
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && UnityMainActivity.this.isFirstLaunch()) {
                    AlarmManager alarmManager = (AlarmManager)UnityMainActivity.this.mContext.getSystemService(Context.ALARM_SERVICE);
                    // Logs "1111" or "0000" for whether exact alarms can be scheduled. The request
                    // below is sent either way.
                    Logger.log("permission alarm "+(alarmManager.canScheduleExactAlarms()? "1111":"0000"));
                    // The answer arrives in onRequestPermissionsResult with request code 0 and is
                    // forwarded to the manager.
                    ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.SCHEDULE_EXACT_ALARM"}, PERMISSION_REQUEST_CODE);
                }
            }
        },500);

    }


    public void onStop() {
        super.onStop();
        if (null != manager)
            manager.onStop(this);

    }

    public void onDestroy() {
        super.onDestroy();

        if (null != manager)
            manager.onDestroy(this);

        // Clearing it lets a later instance pass the single-instance test in onCreate; a second
        // instance that finished at once leaves the first one in place.
        if (mainActivity == this)
            mainActivity = null;
    }

    public void onResume() {
        super.onResume();
        if (null != manager)
            manager.onResume(this);
        // Full-screen mode is applied again each time the activity returns to the foreground.
        if (null != mainActivity) {
            // 页面重新显示时，重新进入全面屏模式
            NotchUtil.openFullScreenModel(mainActivity);
        }

    }

    // The following Functions Can Write Another Class

    // Permissions Check Start
    public boolean checkRecorderPermission() {

        // Below Android 6 permissions are granted at install, so it returns true. Otherwise a
        // missing permission starts a request through the manager and returns false. The outcome
        // of that request is not reported here, so the caller must check again later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(Manifest.permission.RECORD_AUDIO)) {
                // 缺少权限时, 请求权限
                requestPermissions(Manifest.permission.RECORD_AUDIO);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true without any check; checkPhonePermission works the same way.
     */
    public boolean checkLocationPermission() {

        return true;
    }

    public boolean checkPhonePermission() {
        return true;
    }

    // 权限检查 需要请求权限
    public void requestPermissions(String id) {
        if (manager != null)
            manager.requestPermission(id);
    }

    /** 全部权限通过后，调用的方法。 */
    private void allPermissionsGranted() {
        // The result code only matters when this activity was started for a result. The SDK is
        // initialised afterwards either way.
        setResult(PERMISSIONS_GRANTED);

        initSdk();
    }

    // 检查权限是否都通过
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array, as in a cancelled request, counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {

        // Ignores repeat calls while a dialog is already showing.
        if (isShowMissing)
            return;

        isShowMissing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Settings");
        // Tells the user to open Settings, then Permissions, grant the needed permissions, and
        // press Back twice to return.
        builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n最后点击两次后退按钮，即可返回。");

        // 拒绝
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowMissing = false;
                // Reports the denial through the activity result, and leaves the permissions as
                // they are.
                setResult(PERMISSIONS_DENIED);
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowMissing = false;
                startAppSettings();

            }
        });

        // Not cancelable, so the user must press a button; the buttons are the only places that
        // reset isShowMissing.
        builder.setCancelable(false);

        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        // Opens the system details page for this package, where the user can grant permissions by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    // Permissions Check End

    public void API(String functionName, String content) {
        // Generic pass-through channel; the manager decides what each functionName means. Query
        // returns "" when there is no manager.
        if (manager != null) {

            manager.api(functionName, content);

        }
    }

    public String Query(String functionName, String content) {

        if (manager != null) {

            return manager.query(functionName, content);

        }

        return "";
    }

    public void onPause() {
        super.onPause();
        if (null != manager)
            manager.onPause(this);
    }

    public void onRestart() {
        super.onRestart();
        if (null != manager)
            manager.onRestart(this);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != manager)
            manager.onNewIntent(intent);
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Request codes are not filtered here; every result goes to the manager.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != manager)
            manager.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != manager)
            manager.onConfigurationChanged(newConfig);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != manager)
            manager.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != manager)
            manager.onRestoreInstanceState(savedInstanceState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != manager)
            manager.onWindowFocusChanged(hasFocus);
    }

    /**
     * The manager only sees key events that the Unity activity did not consume.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event))
            return true;

        else if (null != manager)
            return manager.onKeyDown(keyCode, event);
        else
            return false;
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if (null != manager)
            manager.onWindowAttributesChanged(params);

    }

    /**
     * Every permission result reaches the manager, including the exact-alarm request sent from
     * onStart.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != manager)
            manager.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    // ///////////////////////////////////////////////////////////////
    // common functions below

    public static void log(String text) {
        // Prefixes every line of multi-line text so each logcat line carries the tag. For example
        // "a\nb" logs as "fnsdk: [log]: a" and "fnsdk: [log]: b"; null logs as "null".
        Log.i(TAG, "fnsdk: [log]: " + (text == null ? "null" : text.replace("\n", "\nfnsdk: [log]: ")));
    }

    // 重启
    public void doRestartApp(int i) {

        // The argument i is only written to the log.
        Logger.log("=======++++++++++++++++++++++++=doRestartApp " + i);
        // A separate thread starts the launch intent and then kills the process, while finish()
        // runs at once on the calling thread. The relaunched activity then starts in a new
        // process.
        Thread rebootThread = new Thread() {
            @Override
            public void run() {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        rebootThread.start();
        finish();
    }

    // 通过 Handler 在主线程获取屏幕亮度
    public void GetSreenBrightness() {

        // The result does not come back as a return value. It arrives later through the
        // GetScreenBrightnessCallBack message sent by the handler.
        Message msg = new Message();
        msg.what = GetBrightness;
        screenBrightnessHandler.sendMessage(msg);
    }



    // Set亮度
    public void SetSreenBrightness(float value) {

        Message msg = new Message();
        msg.what = SetBrightness;
        // Boxed so the handler can unbox it from msg.obj.
        msg.obj = value;
        screenBrightnessHandler.sendMessage(msg);

    }

    // 获取Fringe高度
    public int GetFringeHeight() {

        // Returns 0 when NotchUtil finds no notch.
        if (NotchUtil.hasNotchInScreen(mContext, mainActivity))
            return NotchUtil.getNotchSize(mContext);
        else
            return 0;

    }

    // 获取GetFringeHeight 高度优化
    public int GetFringeHeightNew() {
        // Uses the status bar height as the notch height when a notch is found, and 0 otherwise.
        // On Android 9 and later the insets are null until the window is attached, so early calls
        // fall back to the manufacturer checks.
        if (hasNotchInScreen(this)) {
            // 获取刘海的高度
            return getStatusBarHeight();// 屏幕顶部状态栏高度
        }
        return 0;
    }


    public boolean hasNotchInScreen(Activity activity) {
        // android  P 以上有标准API来判断是否有刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    //  判断刘海屏
                    List<Rect> rects = displayCutout.getBoundingRects();

                    // Logs the safe insets once for each cutout rect.
                    for (Rect r : rects){
                        Log.i("notch","cutout.getSafeInsetTop():"+displayCutout.getSafeInsetTop()
                                +", cutout.getSafeInsetBottom():"+displayCutout.getSafeInsetBottom()
                                +", cutout.getSafeInsetLeft():"+displayCutout.getSafeInsetLeft()
                                +", cutout.getSafeInsetRight():"+displayCutout.getSafeInsetRight()
                                +", cutout.rects:"+r);
                    }

                    displayCutout.getSafeInsetTop();
                    displayCutout.getSafeInsetBottom();
                    if (rects.size() > 0) {
                        //  判断是刘海屏
                        return true;
                    }
                }
            }
        }

        // Fallback chosen by Build.MANUFACTURER, compared case-insensitively. Unknown or empty
        // manufacturers give false.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.isEmpty()) {
            return false;
        }

        if (manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("HONOR") ) {
            return hasNotchHw(activity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(activity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(activity);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(activity);
        } else {
            return false;
        }
    }

    // 华为 刘海屏 判断
    public boolean hasNotchHw(Activity activity) {
        // Calls a vendor class by reflection. Any failure, such as the class being absent on other
        // devices, is swallowed and gives false.
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取华为刘海尺寸
     */
    public int getNotchSizeAtHuawei(Context context) {
        // The default {0, 0} makes any reflection failure return 0. Element 1 of the returned
        // array is the value this method returns.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchScreenUtil", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchScreenUtil", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchScreenUtil", "getNotchSize Exception");
        }
        return ret[1];
    }


    /**
     * 通过 ro.miui.notch
     */
    private boolean hasNotchXiaoMi(Activity activity) {
        // Reads a system property through the hidden SystemProperties.getInt by reflection, with
        // default 0. Only the value 1 counts as a notch.
        boolean ret = false;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("getInt", String.class, int.class);
            ret = ((int) get.invoke(systemProperties, "ro.miui.notch", 0) == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * oppo 刘海屏全面屏 判断
     */
    public boolean hasNotchOPPO(Activity activity) {
        // True only when the package manager reports this system feature name.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * vivo  刘海屏 全面屏 判断
     */
    public boolean hasNotchVIVO(Activity activity) {
        // Feature id handed to the vendor's isFeatureSupport. If the class or method is not found,
        // the result is false.
        final int VIVO_NOTCH = 0x00000020;//是否有刘海
        boolean ret = false;
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // 获取系统状态栏高度
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight ;
    }

    /**
     * 获取应用签名证书的 MD5 摘要
     */
    public String getSignMD5() {
        try {
            // Only the first signer is used. The digest is taken over the DER encoding of that
            // certificate after it is parsed as X.509. An empty signer list gives "", and so does
            // any exception.
            PackageInfo packinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packinfo.signatures;
            if(signatures.length>0)
            {
                Signature signature = signatures[0];
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(input);

                byte [] encoded = certificate.getEncoded();
                return MD5Util.getBytesMD5String(encoded);
            }
            return "";

        } catch (Exception e) {
        }
        return "";
    }


    // 复制文本信息至剪切板
    public void copyTextToClipboard(String text) {
        try {

            // Uses mainActivity's service. If it is null, the exception is caught and printed and
            // nothing is copied.
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(CLIPBOARD_SERVICE);

            // "data" is only the clip's label; the copied content is the text.
            ClipData clipData = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // 获取剪切板文本信息
    public String getTextFromClipboard() {
        String pasteData = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null)
                return pasteData;

            // Accepts plain-text clips only and reads the first item. A null item text throws,
            // which is caught, and the method returns "".
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                pasteData = item.getText().toString();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return pasteData;

    }

    // 记录是否第一次启动
    // 获取SharedPreferences对象
    public boolean isFirstLaunch() {
        // The file named PREFS_NAME is readable only by this app.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isFirst = prefs.getBoolean("isFirstLaunch", true);

        // The first read writes false, so only the very first call per install returns true and
        // every later call, including the one in onStart, sees false. apply() updates the
        // in-memory value at once and writes to disk later.
        if (isFirst) {
            SharedPreferences.Editor editor = prefs.edit();
            // 将false存入isFirstLaunch
            editor.putBoolean("isFirstLaunch", false);
            editor.apply();
        }
        return isFirst;
    }


    // 向xml文件存入自定义标识参数
    public static final String PREFS_NAME = "UnityMainActivity";

    // 返回应用第一次安装的时间，单位为毫秒。
    public long getPackageFirstInstallTime() {
        return DeviceInfo.getPackageFirstInstallTime(mContext);
    }

    // 返回应用最近一次安装或更新的时间，单位为毫秒。
    public long getPackageLastUpdateTime() {
        return DeviceInfo.getPackageLastUpdateTime(mContext);
    }

    /**
     * updateUserId, updateUniqueId, putUserData and removeUserData pass their values to the
     * manager unchanged, on the caller's thread.
     */
    public void updateUserId(String uid) {
        if (manager != null)
            manager.updateUserId(mContext, uid);
    }

    public void updateUniqueId(String uid) {
        if (manager != null)
            manager.updateUniqueId(mContext, uid);
    }

    public void putUserData(String key, String value) {
        if (manager != null)
            manager.putUserData(mContext, key, value);
    }

    public void removeUserData(String key) {
        if (manager != null)
            manager.removeUserData(mContext, key);
    }

    /**
     * exceptionType and the strings are forwarded unchanged; nothing is sent when there is no
     * manager.
     */
    public void postException(int exceptionType, String exceptionClass, String exceptionMsg, String stackTrace) {
        if (manager != null)
            manager.postException(exceptionType, exceptionClass, exceptionMsg, stackTrace);
    }

    /**
     * Returns false when there is no manager.
     */
    public boolean checkAccountBind() {
        if (manager != null)
            return manager.checkAccountBind();
        return false;
    }

    public void showBindDialog() {
        if (manager != null)
            manager.showBindDialog();
    }

    public void showOdmService() {
        if (manager != null) {
            manager.showOdmService();
        }
    }

    /**
     * Passes the static mainActivity, not this, as the activity for the ad.
     */
    public void ShowAdvertising(String adType, String key) {

        if (manager != null) {
            manager.ShowAdvertising(mainActivity, adType, key);
        }
    }

    /**
     * Returns "" when there is no manager.
     */
    public String getProductPrice(String productId) {
        if (manager != null) {
          return  manager.getProductPrice(productId);
        }
        return "";
    }

    /**
     * Generic pass-through that gives the manager both the activity and the context. It returns ""
     * when there is no manager.
     */
    public String CommonSDKFunc(String func,String json){
        if (manager != null) {
            return manager.CommonSDKFunc(mainActivity,mContext,func,json);
        }
        return "";
    }
}
