/*
 * Checks that the game's role logs, trackEvent calls and resource-loading call become report and
 * event payloads on the server. It also checks that entering the game applies the server's payType
 * and starts the ODM check, that popup, feedback and cafe open the server's pages, and that
 * translate returns the server's result. The test methods run in name order and share one server
 * and activity. Before each test the server's record and the started intents are cleared, so each
 * assertion counts only what that test caused. Some tests change server settings or routes. The
 * getUrl route replaced by the ODM error test stays replaced, and name order puts that test after
 * the enter-game test, which needs the server's own route.
 */
package quatetia;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.quatalin.g01.AppTest;
import com.quatalin.g01.sdk.SdkManager;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.vip.view.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static com.quatalin.g01.StartTest.role;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's role logs and custom events reach the server, enter game
 * sets the pay mode and asks ODM, and the SDK's service pages open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest extends AppTest {

    @Before
    public void forgetStart() {
        // Clears under the server's monitor so the clear does not race with payloads being
        // recorded at the same time.
        synchronized (server) {
            server.received.clear();
        }
        // With `started` emptied, started.get(0) and get(1) in a test refer to that test's own
        // first and second starts.
        started.clear();
    }

    /** The attributes of each report of that event, in order. */
    private List<JSONObject> reports(String event) {
        // optJSONObject returns null for a report without attributes, so such a report adds a null
        // entry.
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : server.received("report")) {
            if (report.optString("event").equals(event)) {
                list.add(report.optJSONObject("attributes"));
            }
        }
        return list;
    }

    @Test
    public void roleLogsReachTheServerWithTheirValues() throws Exception {
        activity.SelectServerLog(role("1"));
        activity.CreateRoleLog(role("1"));
        activity.RoleLvUpgradeLog(role("10"));
        // This role has no serverId or level. The assertion below expects one event_createRole
        // report, so this incomplete role adds no second one.
        activity.CreateRoleLog("{\"playerId\":\"r2\",\"playerName\":\"Bo\"}");
        settle();

        JSONObject select = reports("event_selectServer").get(0);
        // The selectServer report carries serverId as param1 and serverName as param2.
        assertEquals(Arrays.asList("s1", "One"), Arrays.asList(select.get("param1"), select.get("param2")));
        JSONObject create = reports("event_createRole").get(0);
        assertEquals(Arrays.asList("s1", "One", "r1", "Ann"),
                Arrays.asList(create.get("param1"), create.get("param2"), create.get("param3"), create.get("param4")));
        assertEquals("event_createRole", create.get("eventName"));
        assertEquals(1, reports("event_createRole").size());
        assertEquals("r1", server.received("createRole").get(0).get("roleId"));
        assertEquals("s1", server.received("selectServer").get(0).get("serverId"));
        // param5 arrives as the integer 10, although the role JSON sent the level as the string
        // "10".
        assertEquals(10, reports("event_roleLevelUpgrade").get(0).get("param5"));
        // Level 10 fires event_roleLevel10 while the server sends no level list.
        assertEquals(1, reports("event_roleLevel10").size());
    }

    @Test
    public void levelEventsFollowTheServersLevelListOrTheBuiltInOne() throws Exception {
        activity.RoleLvUpgradeLog(role("15"));
        settle();
        assertEquals(1, reports("event_roleLevelUpgrade").size());
        // Level 15 is not in the built-in list, so only the generic upgrade report is sent.
        assertEquals(0, reports("event_roleLevel15").size());

        server.settings.put("level-event-list", "L15/");
        // Re-initialising picks up the list "L15/". Afterwards level 15 fires its event and level
        // 10 no longer does, so the server's list replaces the built-in one.
        QuatetiaSDK.init(RuntimeEnvironment.getApplication(), SdkManager.appid);
        settle();
        activity.RoleLvUpgradeLog(role("15"));
        activity.RoleLvUpgradeLog(role("10"));
        settle();
        assertEquals(1, reports("event_roleLevel15").size());
        assertEquals(0, reports("event_roleLevel10").size());
        // Set back to empty so the tests that follow see no server level list.
        server.settings.put("level-event-list", "");
    }

    @Test
    public void enterGameSetsThePayModeAndOdmAsksAgainWhenItsPageCloses() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "events-device");
        activity.loginSdk("");
        settle();
        // payType 2 is in force only while EnterSceneLog runs, then goes back to 1. The payMode
        // read by reflection shows that the 2 was applied.
        server.settings.put("payType", 2);
        activity.EnterSceneLog(role("7"));
        settle();
        server.settings.put("payType", 1);

        JSONObject enter = reports("event_enterGame").get(0);
        // param3 is the role level as an integer, 7, while the role JSON holds the string "7".
        assertEquals(Arrays.asList("r1", "Ann", 7), Arrays.asList(enter.get("param1"), enter.get("param2"), enter.get("param3")));
        assertEquals(7, server.received("enterGame").get(0).get("roleLevel"));
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(PaymentManager.getInstance(), "payMode"));
        assertEquals(Collections.singletonList("1"), messages("OdmCallBack"));

        activity.showOdmService();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(ResourceUtil.getId(activity, "webview"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(SharedPrefs.getString("OdmServiceUrl"), url);
        // The player binds an email and a phone on the ODM page, then closes it.
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("email=ann%40mail.test&phone=5550100".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, form.getResponseCode());
        // Closing the page with btnBack asks ODM again. The second answer is "0", so the messages
        // become ["1", "0"].
        dialog.findViewById(ResourceUtil.getId(activity, "btnBack")).performClick();
        settle();
        assertEquals(Arrays.asList("1", "0"), messages("OdmCallBack"));
    }

    /** Replaces the server's getUrl for good: runs after the only other test that asks ODM. */
    @Test
    public void odmAnswerWithoutUrlOrDataShowsTheNetworkError() throws Exception {
        // Two passes run, one with an empty data object and one with null data. Each pass must end
        // in the network-error toast, and reset() ensures the toast read belongs to that pass.
        for (final JSONObject data : new JSONObject[]{new JSONObject(), null}) {
            ShadowToast.reset();
            server.route("getUrl", (payload, upload) -> BackendServer.ok(data));
            activity.showOdmService();
            settle();
            assertEquals(ResourceUtil.getString(activity, "quatetia_network_error"), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void customEventsReachTheServerWithTheirAttributes() throws Exception {
        activity.API("trackEvent", "{\"key\":\"lv_up\",\"val\":\"5\",\"srv\":\"s1\"}");
        activity.API("trackEvent2", "{\"key\":\"shop\",\"val\":\"open\"}");
        // A trackEvent without a key and a trackEvent3 call send nothing. That leaves two reports
        // (lv_up and gameResourceLoading) and one event2.
        activity.API("trackEvent", "{\"val\":\"5\"}");
        activity.API("trackEvent3", "{\"key\":\"x\",\"val\":\"1\"}");
        QuatetiaSDK.onGameResourceLoading("s1", "r1", 3, 1, 2.5f);
        settle();

        JSONObject levelUp = reports("lv_up").get(0);
        // The attributes hold val under the event's key, so "lv_up" maps to "5", and the extra
        // field srv is kept as sent.
        assertEquals(Arrays.asList("5", "s1"), Arrays.asList(levelUp.get("lv_up"), levelUp.get("srv")));
        JSONObject shop = server.received("event2").get(0);
        assertEquals("shop", shop.get("event"));
        // trackEvent2 sends to event2, with the key as the event name and val stored under that
        // key.
        assertEquals("open", shop.getJSONObject("attributes").get("shop"));
        JSONObject loading = reports("gameResourceLoading").get(0);
        // The float 2.5f arrives as the double 2.5, and the integer arguments stay integers.
        assertEquals(Arrays.asList("s1", "r1", 3, 1, 2.5),
                Arrays.asList(loading.get("param1"), loading.get("param2"), loading.get("param3"), loading.get("param4"), loading.get("param5")));
        assertEquals(2, server.received("report").size());
        assertEquals(1, server.received("event2").size());
    }

    @Test
    public void popupFeedbackAndCafeOpenTheServersPages() {
        activity.CommonSDKFunc("PopupList", "{\"level\":\"3\"}");
        settle();
        WebView popup = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "webview"));
        // The popup's level parameter ends up in the page's query string, giving
        // page/popup?level=3.
        assertEquals(server.url("page/popup?level=3"), shadowOf(popup).getLastLoadedUrl());

        activity.showFeedback();
        settle();
        assertEquals(FeedbackActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(server.url("page/customer-service"), started.get(0).getStringExtra("url"));
        QuatetiaSDK.showCafe();
        settle();
        // The cafe opens as an ACTION_VIEW intent on the server's cafeUrl, after the feedback
        // start at index 0.
        assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
        assertEquals(server.url("cafeUrl"), started.get(1).getDataString());
        // Opened without an address (from the VIP page), it shows the stored customer-service page.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        WebView page = feedback.findViewById(ResourceUtil.getId(feedback, "webview"));
        assertEquals(server.url("page/customer-service"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void translateAnswersWithTheServersTranslationOrItsFailure() {
        // Both callbacks write through a synchronized list, so results delivered on another thread
        // are added safely.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        TranslationCallback callback = new TranslationCallback() {
            @Override
            public void onTranslated(String result) {
                results.add(result);
            }

            @Override
            public void onFailed(String message) {
                results.add("failed: " + message);
            }
        };
        QuatetiaSDK.translate("Hello, my friend!", "en", "es", callback);
        settle();
        QuatetiaSDK.translate("hello", "en", "xx", callback);
        settle();
        // The results are in call order because settle() runs between the two calls. An
        // unsupported pair like en-xx reaches onFailed with the server's message.
        assertEquals(Arrays.asList("Hola, my amigo!", "failed: unsupported language pair en-xx"), results);
        assertEquals(2, server.received("translate").size());
    }
}
