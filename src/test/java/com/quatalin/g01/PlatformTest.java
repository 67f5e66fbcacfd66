/*
 * Checks UnityMainActivity's platform calls and the SDK's permission paths against Robolectric
 * shadows, once AppTest has started the app. The permission tests share one callback that records
 * each answer in order, so each test checks the whole sequence at its end. Several tests shape the
 * shadows first (package info, telephony ids, display cutout, build maker, storage state,
 * clipboard) and then compare the activity's answer with what was set. Answers that reach the game
 * later are read through AppTest.messages after settle. Restart is checked by polling for the
 * relaunch intent and the process kill.
 */
package com.quatalin.g01;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.quatalin.g01.activity.UnityMainActivity;
import com.quatetia.fbmsg.FbMessagingService;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import quatetia.SdkLog;
import quatetia.ResourceUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's direct platform calls on UnityMainActivity, the SDK's permission requests, crash
 * reports and push messages.
 */
public class PlatformTest extends AppTest {

    static {
        // So the startup's FCM token line reaches the log.
        SdkLog.enable();
    }

    /** A self-signed certificate (DER) standing for the app's signing key. */
    private static final String CERT = "MIIBcTCCARegAwIBAgIUIhHxzs5/rE7M5K5pihFyvA7UcOUwCgYIKoZIzj0EAwIwDjEMMAoGA1UEAwwDZzAxMB4XDTI2MTIx"
            + "NjEyMTg1M1oXDTM2MTIxMzEyMTg1M1owDjEMMAoGA1UEAwwDZzAxMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEhZuPiXWN35/VNpssV1YAUf7Y"
            + "Gz6WvxpShNIV0xr+dtypIY4rKUrbxGeEJkQUe+NYhf1qYa3L6WrLBLBAkMeXqaNTMFEwHQYDVR0OBBYEFNQ+TPoCyaVWMJGbk1ftaZBP3HySMB8G"
            + "A1UdIwQYMBaAFNQ+TPoCyaVWMJGbk1ftaZBP3HySMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgWm7rMT2mKKmIsJzJ08yO/g6f"
            + "ytWv2YLJBX32tymbXwoCIQCHAnNoWYJrYJpSRl7UKmdIup2xkwqc2xQY1PyB2KNTlQ==";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback answer in arrival order; a fresh list for every test method.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * One callback for both the SDK requests and the game's own, so the answers list shows their
     * combined order.
     */
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            answers.add("denied");
        }
    };

    @Test
    public void permissionsAreAskedThroughUtilActivityAndAnswered() {
        String audio = Manifest.permission.RECORD_AUDIO;
        // The code travels as a JSON string, "3", not as a number.
        String json = "{\"permission\":\"" + audio + "\",\"code\":\"3\"}";
        // The permission is not held at startup, so the check answers "0"; a request with no
        // permission named answers "0" as well.
        assertEquals("0", activity.CommonSDKFunc("CheckPermission", json));
        assertEquals("0", activity.CommonSDKFunc("CheckPermission", "{}"));
        // A request without its code starts nothing.
        assertEquals("", activity.CommonSDKFunc("RequestPermission", "{\"permission\":\"" + audio + "\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The SDK does not ask the system directly; it starts UtilActivity, which launchUtil then
        // brings up.
        QuatetiaSDK.requestPermission(activity, audio, callback);
        UtilActivity util = launchUtil(audio);
        // UtilActivity asks with request code 56; answering with that code finishes it and passes
        // the denial to the callback.
        util.onRequestPermissionsResult(56, new String[]{audio}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(util.isFinishing());
        assertEquals(Collections.singletonList("denied"), answers);

        // The game asks; the user grants.
        assertEquals("", activity.CommonSDKFunc("RequestPermission", json));
        util = launchUtil(audio);
        // The shadow must hold the grant before the result arrives; the result array alone does
        // not change what later checks see.
        shadowOf(app).grantPermissions(audio);
        util.onRequestPermissionsResult(56, new String[]{audio}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(util.isFinishing());
        // Once granted, both the game's JSON check and checkRecorderPermission report the
        // permission as held.
        assertEquals("1", activity.CommonSDKFunc("CheckPermission", json));
        assertTrue(activity.checkRecorderPermission());
        // Held already: answered at once, nothing started.
        QuatetiaSDK.requestPermission(activity, audio, callback);
        assertEquals(Arrays.asList("denied", "granted"), answers);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).denyPermissions(audio);
        assertFalse(activity.checkRecorderPermission());
        // The test expects the failed checkRecorderPermission above to have started a new request
        // through UtilActivity.
        launchUtil(audio);
    }

    /**
     * Takes the next started intent, which must be UtilActivity, and sets it up. It checks that
     * UtilActivity asked for just this permission with code 56, then takes the system permission
     * screen started by that request. Both intents are consumed, so the next
     * getNextStartedActivity sees only later starts.
     */
    private UtilActivity launchUtil(String permission) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UtilActivity.class.getName(), intent.getComponent().getClassName());
        UtilActivity util = Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(util).getLastRequestedPermission();
        assertEquals(56, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // the system's permission screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        return util;
    }

    @Test
    public void exactAlarmsOpenTheSystemScreenUntilAllowed() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // While exact alarms are not allowed, the request opens the system screen for this package
        // and answers "denied" at once.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        QuatetiaSDK.requestScheduleExtraAlarmPermission(activity, alarms, app.getPackageName(), callback);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, screen.getAction());
        assertEquals("package:" + app.getPackageName(), screen.getDataString());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Once they are allowed, the same call starts nothing and answers "granted", giving the
        // order checked below.
        QuatetiaSDK.requestScheduleExtraAlarmPermission(activity, alarms, app.getPackageName(), callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("denied", "granted"), answers);
    }

    @Test
    public void deviceInfoComesFromTheDevice() throws Exception {
        // The package info is edited in place, so the activity reads these install times and this
        // signature.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1000L;
        info.lastUpdateTime = 2000L;
        byte[] cert = Base64.getDecoder().decode(CERT);
        info.signatures = new Signature[]{new Signature(cert)};
        // The phone-state grant lets the activity read the telephony ids set below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The id without a slot is the MEID; slots 0 and 1 are the two IMEIs, returned in slot
        // order.
        shadowOf(phone).setDeviceId("A0000012345678");
        shadowOf(phone).setDeviceId(0, "860000000000011");
        shadowOf(phone).setDeviceId(1, "860000000000029");

        assertEquals(Build.VERSION.RELEASE, activity.GetDeviceVersion());
        assertEquals("com.quatalin.g01", activity.GetPackageName());
        assertEquals(1000L, activity.getPackageFirstInstallTime());
        assertEquals(2000L, activity.getPackageLastUpdateTime());
        // The expected value is the MD5 of the raw certificate bytes in lowercase hex, built by
        // hex below.
        assertEquals(hex(MessageDigest.getInstance("MD5").digest(cert)), activity.getSignMD5());
        assertEquals("A0000012345678", activity.GetMEID());
        assertArrayEquals(new String[]{"860000000000011", "860000000000029"}, activity.GetIMEI());
        // Only a mounted, writable state counts; mounted read-only gives false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(activity.CheckExternalStorage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(activity.CheckExternalStorage());
    }

    /**
     * Two lowercase hex digits per byte; Formatter treats a negative byte as unsigned, so -1
     * becomes "ff" and 10 becomes "0a".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void screenBrightnessFullScreenAndNotch() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The startup has already set the short-edges cutout mode and the full-screen flag.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Brightness answers reach the game through GetScreenBrightnessCallBack, so both reads are
        // checked only after settle. The first read gives -1.0, the window's "no override" value.
        activity.GetSreenBrightness();
        activity.SetSreenBrightness(0.25f);
        activity.GetSreenBrightness();
        settle();
        assertEquals(Arrays.asList("-1.0", "0.25"), messages("GetScreenBrightnessCallBack"));
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // With no cutout the fringe height is 0; a cutout whose safe inset is 80 at the top gives
        // 80.
        assertEquals(0, activity.GetFringeHeight());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        assertEquals(80, activity.GetFringeHeight());
        // With the maker set to OPPO and the matching system feature on, the new fringe height
        // equals the status bar height.
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(activity.getStatusBarHeight() > 0);
        assertEquals(activity.getStatusBarHeight(), activity.GetFringeHeightNew());
    }

    @Test
    public void clipboardGivesBackTheCopiedText() {
        activity.copyTextToClipboard("room 42");
        assertEquals("room 42", activity.getTextFromClipboard());
        // A clip holding only an intent has no text, so the clipboard read answers "".
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newIntent("i", new Intent("x")));
        assertEquals("", activity.getTextFromClipboard());
    }

    @Test
    public void appControl() throws Exception {
        // The first start asked for exact alarms and used up the first launch.
        assertEquals("android.permission.SCHEDULE_EXACT_ALARM", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFirstLaunch());

        // Exiting the game only sends the game an empty LogoutSdkCallBack message.
        activity.exitGame();
        assertEquals(Collections.singletonList(""), messages("LogoutSdkCallBack"));

        // Quitting finishes the activity and kills this process, as the shadow records.
        activity.quitkApp();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The kill record is cleared so the later check sees only the restart's kill.
        ShadowProcess.clearKilledProcesses();
        // The restart happens later, so the relaunch intent is polled for up to 250 × 20 ms, i.e.
        // 5 s.
        activity.doRestartApp(1);
        Intent relaunch = null;
        for (int i = 0; i < 250 && relaunch == null; i++) {
            Thread.sleep(20);
            relaunch = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(UnityMainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch targets UnityMainActivity with CLEAR_TOP set, and the process kill follows
        // it.
        assertNotEquals(0, relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (int i = 0; i < 250 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashReportsReachTheCrashReporter() {
        activity.updateUserId("u7");
        activity.putUserData("level", "12");
        // The reported exception must reach Crashlytics as the last one recorded, carrying the
        // given message.
        activity.postException(1, "java.lang.IllegalStateException", "boom", "at a.b(c:1)");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("u7", crashlytics.getUserId());
        assertEquals("12", crashlytics.getCustomKeys().get("level"));
        List<Throwable> recorded = crashlytics.getRecordedExceptions();
        assertEquals("boom", recorded.get(recorded.size() - 1).getMessage());
    }

    @Test
    public void pushShowsANotificationAndStartupFetchesTheToken() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        boolean logged = false;
        // Startup must have logged the token at info level; the static block turns SdkLog on for
        // this.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.type == Log.INFO && item.msg.equals("FCM Token " + token);
        }
        assertTrue(logged);

        FbMessagingService service = Robolectric.buildService(FbMessagingService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A message with only data, and no title or text, shows no notification.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null, null));
        assertEquals(0, shadowOf(notifications).size());
        // A message with a title and text becomes a notification on the "Quatalin" channel, which
        // must exist, with the quatetia_float_icon drawable as its small icon.
        service.onMessageReceived(new RemoteMessage("sender", null, "Gift", "Your reward is ready"));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Quatalin", shown.getChannelId());
        assertNotNull(notifications.getNotificationChannel("Quatalin"));
        assertEquals(ResourceUtil.getDrawableId(app, "quatetia_float_icon"), shown.getSmallIcon().getResId());
    }
}
