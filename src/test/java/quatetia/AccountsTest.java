/*
 * Drives the SDK's account flows through the activity and QuatetiaSDK calls. It checks both the
 * game callbacks read through messages() and what the server received. Before each test, a random
 * ANDROID_ID and an emptied current user make the test look like a new install. sent() then keeps
 * only payloads whose androidid matches that device, so requests left by other tests in the shared
 * server record are ignored. Dialogs are driven through Robolectric shadows, and their views are
 * looked up by resource name, so the tests click the same buttons a player would.
 */
package quatetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quatalin.g01.AppTest;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.util.UtilActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, login view, account center, binding and logout, against the backend stand-in.
 */
public class AccountsTest extends AppTest {

    /**
     * The ANDROID_ID set for the current test. sent() compares each payload's androidid against
     * it.
     */
    private String device;

    /** A fresh install on its own device: no user in memory or stored. */
    @Before
    public void newDevice() {
        // A random UUID per test keeps this device's payloads apart from those of every other
        // test.
        device = "dev-" + UUID.randomUUID();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Clears the in-memory user so a login from an earlier test is not reused.
        DataManager.getInstance().setCurrentUser(null);
    }

    private JSONObject login() throws Exception {
        activity.loginSdk("");
        settle();
        List<String> logins = messages("LoginSdkCallBack");
        // The latest message is taken because earlier logins in the same test leave their
        // callbacks in the list.
        return new JSONObject(logins.get(logins.size() - 1));
    }

    @Test
    public void loginCreatesAGuestForTheDeviceThenLogsItInAgainByToken() throws Exception {
        JSONObject first = login();
        assertEquals("{\"sdklog\":\"SDK goto Login\"}", messages("CommonSDKCallBack").get(0));
        assertEquals(1, sent("guestLogin").size());
        assertEquals("YOUR_APP_ID", first.getString("sdk_appid"));
        // reportNames() only sees this device's reports, so event_register here comes from this
        // test's first login.
        assertTrue(reportNames().contains("event_register"));

        JSONObject second = login();
        assertEquals(first.getString("sdk_uid"), second.getString("sdk_uid"));
        // The second login sends the first login's token through tokenLogin instead of creating a
        // guest, so the guestLogin count stays at 1.
        assertEquals(first.getString("sdk_token"), sent("tokenLogin").get(0).getString("token"));
        assertEquals(1, sent("guestLogin").size());
    }

    @Test
    public void refusedTokenLoginSendsNoLogin() throws Exception {
        // Stores a last user whose token the server rejects. loginSdk should then stop after the
        // CommonSDKCallBack message, send no LoginSdkCallBack and show the expiry toast.
        SharedPrefs.putString("lastLoginUser", "{\"accountId\":\"100001\",\"token\":\"stale\"}");
        activity.loginSdk("");
        settle();
        assertEquals(1, messages("CommonSDKCallBack").size());
        assertTrue(messages("LoginSdkCallBack").isEmpty());
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginViewLogsInAsGuestOrWithFacebook() throws Exception {
        String guest = login().getString("sdk_uid");
        QuatetiaSDK.showLoginView();
        // The positive button logs in as guest again, and the second callback carries the same
        // uid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, messages("LoginSdkCallBack").size());
        assertEquals(guest, new JSONObject(messages("LoginSdkCallBack").get(1)).getString("sdk_uid"));

        QuatetiaSDK.showLoginView();
        // The negative button takes the Facebook path. It goes through UtilActivity, logs in a
        // different user, sends a thirdLogin of type facebook with a non-empty id, and leaves the
        // account bound.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(startedUtilActivity());
        List<String> logins = messages("LoginSdkCallBack");
        assertEquals(3, logins.size());
        assertNotEquals(guest, new JSONObject(logins.get(2)).getString("sdk_uid"));
        JSONObject third = sent("thirdLogin").get(0);
        assertEquals("facebook", third.getString("thirdType"));
        assertFalse(third.getString("thirdId").isEmpty());
        assertTrue(QuatetiaSDK.accountIsBinded());
    }

    @Test
    public void accountCenterShowsTheAccountAndSwitchLogsOutForANewLogin() throws Exception {
        String uid = login().getString("sdk_uid");
        activity.switchAccount();
        settle();
        Dialog center = ShadowDialog.getLatestDialog();
        assertEquals("ID: " + uid, text(center, "current_id_text"));
        assertEquals("Not bound", text(center, "bind_state_text"));
        // For an unbound guest the center offers delete and hides modify.
        assertEquals(View.VISIBLE, view(center, "delete_btn").getVisibility());
        assertEquals(View.GONE, view(center, "modify_btn").getVisibility());

        // Switch closes the center and logs out, emptying lastLoginUser to "". It then opens the
        // login view titled "Log in".
        view(center, "switch_btn").performClick();
        settle();
        assertFalse(center.isShowing());
        assertFalse(messages("LogoutSdkCallBack").isEmpty());
        assertEquals("", SharedPrefs.getString("lastLoginUser"));
        AlertDialog loginView = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loginView.isShowing());
        assertEquals("Log in", shadowTitle(loginView));
    }

    @Test
    public void accountCenterDeleteShowsTheServersAnswerAndLogsOutOnConfirm() throws Exception {
        String uid = login().getString("sdk_uid");
        activity.switchAccount();
        settle();
        view(ShadowDialog.getLatestDialog(), "delete_btn").performClick();
        settle();
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account " + uid + " has been deleted.", shadowOf(answer).getMessage().toString());
        // Showing the server's deletion message does not log out yet. Logout happens only when the
        // positive button of that dialog is clicked.
        assertTrue(messages("LogoutSdkCallBack").isEmpty());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(messages("LogoutSdkCallBack").isEmpty());
        assertEquals(null, DataManager.getInstance().getCurrentUser());
        // The server forgot the device's account: the next login registers a new one.
        assertNotEquals(uid, login().getString("sdk_uid"));
    }

    @Test
    public void guestBindsWithFacebookOnceThenNoBindIsOffered() throws Exception {
        String uid = login().getString("sdk_uid");
        // A fresh guest starts unbound, so showBindDialog has a bind to offer.
        assertFalse(activity.checkAccountBind());
        activity.showBindDialog();
        settle();
        JSONObject bind = new JSONObject(messages("SDKAccountBindCallBack").get(0));
        assertEquals(uid, bind.getString("sdk_uid"));
        assertEquals(uid, sent("bind").get(0).getString("accountId"));
        assertTrue(activity.checkAccountBind());

        // The bind went through UtilActivity. Clearing `started` lets the next check see only
        // starts caused by the second showBindDialog.
        assertTrue(startedUtilActivity());
        started.clear();
        activity.showBindDialog();
        settle();
        assertFalse(startedUtilActivity());
        // The second showBindDialog starts nothing and sends no bind, so the count stays at 1.
        assertEquals(1, sent("bind").size());
    }

    @Test
    public void accountCenterStyleWithAnEmptyColorListKeepsItsOtherColors() {
        // An empty colorPrimary array gives null primaries, while backgroundColor from the same
        // JSON is still parsed.
        StyleConfig style = new StyleConfig("{\"colorPrimary\":[],\"backgroundColor\":\"#FFFFFFFF\"}");
        assertNull(style.getColorPrimaries());
        assertEquals(Color.WHITE, style.getBackgroundColor());
    }

    @Test
    public void logoutClearsTheStoredUserAndTellsTheGame() throws Exception {
        login();
        QuatetiaSDK.logout();
        settle();
        assertFalse(messages("LogoutSdkCallBack").isEmpty());
        assertEquals("", SharedPrefs.getString("lastLoginUser"));
        // After logout, neither the stored string nor loadLastUser() yields a user.
        assertEquals(null, DataManager.getInstance().loadLastUser());
    }

    private static boolean startedUtilActivity() {
        // Intents without a component are skipped, so only explicit starts of UtilActivity count.
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UtilActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static View view(Dialog dialog, String id) {
        // The id is resolved by its resource name against the dialog's context.
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static String shadowTitle(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** What this device sent on that path. */
    private List<JSONObject> sent(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject payload : server.received(path)) {
            // optString returns "" for a payload with no androidid, so such payloads never match
            // the device.
            if (device.equals(payload.optString("androidid"))) {
                list.add(payload);
            }
        }
        return list;
    }

    private List<String> reportNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject report : sent("report")) {
            // A report without an event adds "" to the list.
            names.add(report.optString("event"));
        }
        return names;
    }
}
