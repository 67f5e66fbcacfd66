package com.quatalin.g01;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.quatalin.g01.activity.UnityMainActivity;
import com.quatetia.sdk.network.HttpRequest;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import quatetia.ResourceUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does (the manifest's Application, then UnityMainActivity) against
 * the backend stand-in, and lets a test play the game's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected ActivityController<UnityMainActivity> controller;
    protected UnityMainActivity activity;
    /** Every intent the app started, in order; the app's own activities are launched. */
    public static final List<Intent> started = new ArrayList<>();
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        server = BackendServer.startOnce(ResourceUtil.getString(RuntimeEnvironment.getApplication(), "quatetia_ipc_url"));
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        started.clear();
        // A device has an Android id; the host here starts without one.
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        }
        controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stopApp() {
        for (ActivityController<?> other : launched) {
            other.pause().stop().destroy();
        }
        launched.clear();
        controller.pause().stop().destroy();
    }

    /**
     * Runs the main looper until no request is in flight and nothing is due within ten seconds;
     * posts due sooner are run by moving the clock on to them.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 500; round++) {
            looper.idle();
            sleep();
            if (launchStarted()) {
                continue;
            }
            if (!HttpRequest.isIdle() || !looper.isIdle()) {
                continue;
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            long wait = next - SystemClock.uptimeMillis();
            if (next == 0 || wait > 10000) {
                return;
            }
            looper.idleFor(Math.max(wait, 1), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Launches, as the host would, the next activity of this app that was started.
     */
    private static boolean launchStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        started.add(intent);
        ComponentName component = intent.getComponent();
        if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
                && !component.getClassName().equals(UnityMainActivity.class.getName())) {
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                launched.add(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The messages the game received for that callback, in order.
     */
    public static List<String> messages(String method) {
        List<String> list = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    list.add(message[2]);
                }
            }
        }
        return list;
    }
}
