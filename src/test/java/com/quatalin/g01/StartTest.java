/*
 * Checks how the app starts against the test backend and what it keeps from the server's answer.
 * The first test counts the config ("ipc") request and the values stored from the answer. Repeated
 * QuatetiaSDK.init calls should each ask for the config, but the install should be tracked only
 * once. A refused config should reach the listener's failure callback with the server's message. A
 * second UnityMainActivity created next to the test's activity should finish during onCreate. The
 * tests read `server`, `activity`, settle() and messages() inherited from AppTest.
 */
package com.quatalin.g01;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.quatalin.g01.activity.UnityMainActivity;
import com.quatalin.g01.sdk.SdkManager;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.InitializeListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quatetia.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startInitialisesAgainstTheServerAndStoresItsConfig() throws Exception {
        // The test body never calls init, so the single ipc payload counted here comes from the
        // start that ran before the test began.
        List<JSONObject> ipc = server.received("ipc");
        assertEquals(1, ipc.size());
        assertEquals(SdkManager.appid, ipc.get(0).getString("appId"));
        // The stored report address must equal this server's own report url, so later reports
        // reach the same server the test inspects.
        assertEquals(server.url("report"), SharedPrefs.getUrlConfig("report"));
        assertEquals("1234567890", SharedPrefs.getString("FBid"));
        // SdkManager.onCreate initialised the ad helper, which loaded its rewarded ad.
        assertTrue(MaxRewardedAd.getInstance(SdkManager.adid, activity).isReady());
        // The ODM callback SdkManager.onCreate registered answers the server's bind state.
        activity.EnterSceneLog(role("5"));
        settle();
        // A single EnterSceneLog must produce exactly one OdmCallBack message.
        assertEquals(1, messages("OdmCallBack").size());
    }

    @Test
    public void everyStartAsksForTheConfigAndTheInstallIsTrackedUntilRecorded() throws Exception {
        // The first start had no address for the install tracking yet; the next ones have.
        int ipc = server.received("ipc").size();
        // Both counts are taken before the loop, so the assertions compare only against requests
        // made from here on, whatever earlier tests sent.
        int installs = server.received("trackingInstall").size();
        for (int start = 1; start <= 2; start++) {
            QuatetiaSDK.init(RuntimeEnvironment.getApplication(), SdkManager.appid, null);
            settle();
            // Each pass adds one ipc request: pass 1 expects ipc + 1 and pass 2 expects ipc + 2.
            assertEquals(ipc + start, server.received("ipc").size());
            // Both passes expect installs + 1. The first init sends one trackingInstall, and the
            // second must not send another.
            assertEquals(installs + 1, server.received("trackingInstall").size());
        }
    }

    @Test
    public void refusedIpcReachesInitializeFailureWithTheServersMessage() throws Exception {
        // The server's appId no longer matches SdkManager.appid, so the config request is refused.
        server.settings.put("appId", "another-app");
        // Success is recorded as well, so an unexpected success call would show up as an extra
        // entry or a wrong first entry.
        final List<String> results = new ArrayList<>();
        QuatetiaSDK.init(RuntimeEnvironment.getApplication(), SdkManager.appid, new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                results.add("success");
            }

            @Override
            public void onInitializeFailure(String message) {
                results.add(message);
            }
        });
        settle();
        assertEquals(1, results.size());
        assertEquals("unknown app " + SdkManager.appid, results.get(0));
    }

    /** The role JSON the game sends with its role logs. */
    public static String role(String level) {
        // Every value is a JSON string, including the numbers, and only playerLevel varies. For
        // example, role("5") yields "playerLevel":"5".
        return "{\"playerId\":\"r1\",\"playerName\":\"Ann\",\"playerLevel\":\"" + level + "\",\"vipLevel\":\"0\","
                + "\"roleSex\":\"0\",\"roleCTime\":\"0\",\"partyName\":\"\",\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"diamond\":\"0\",\"roleState\":\"0\",\"charge\":\"0\"}";
    }

    @Test
    public void secondInstanceIsCreatedFinishesAtOnceAndLeavesTheFirst() {
        final List<Activity> created = new ArrayList<>();
        // Only activities created after this registration are recorded, so the test's already
        // running activity is not in the list.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                created.add(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        // create() drives the activity through onCreate only, so isFinishing() reflects what
        // onCreate itself decided.
        ActivityController<UnityMainActivity> second = Robolectric.buildActivity(UnityMainActivity.class).create();
        assertTrue(second.get().isFinishing());
        // the framework's onCreate ran for it
        assertEquals(Collections.singletonList(second.get()), created);
        second.destroy();
        // After the duplicate is destroyed, a third instance still finishes at once. Destroying a
        // duplicate leaves the first instance counted as running.
        assertTrue(Robolectric.buildActivity(UnityMainActivity.class).create().get().isFinishing());
    }
}
