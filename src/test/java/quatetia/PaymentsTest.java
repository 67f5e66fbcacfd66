/*
 * Drives the payment calls the game makes on the activity and checks what reached the shared test
 * server, the messages sent back to the game, saved preferences and the dialogs shown. Each test
 * calls into the activity, then runs settle() so queued work finishes before anything is asserted.
 * The server settings isOpenTPayment and payType choose between store and web payment.
 * openThirdPartyPayment changes them and makes the app read them again, and the @After step puts
 * them back and re-inits PaymentManager in store mode. buy builds the order payload with every
 * field the game sends.
 */
package quatetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.quatalin.g01.AppTest;
import com.quatalin.g01.R;
import com.quatalin.g01.StartTest;
import com.quatalin.g01.sdk.SdkManager;
import com.quatetia.sdk.QuatetiaSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store purchase, web payment, prices, the TPP link and the first role's gift record, as the game
 * asks for them through UnityMainActivity.
 */
public class PaymentsTest extends AppTest {

    @Before
    public void forgetEarlierCalls() {
        // The server outlives each test's app; count only this test's calls.
        synchronized (server) {
            // Size checks such as assertEquals(1, orders.size()) rely on this clear. Taking the
            // lock on server serializes it with any other code that synchronizes on the same
            // object.
            server.received.clear();
        }
    }

    @After
    public void restore() throws Exception {
        // When this static billing flag is true, the store hands back a paid purchase; false makes
        // a purchase end as canceled.
        BillingClient.deliverPaidPurchases = false;
        // openThirdPartyPayment sets isOpenTPayment to "1" and a pay type, so closed payment is
        // restored here.
        server.settings.put("isOpenTPayment", "0").put("payType", 1);
        // PaymentManager outlives the app between tests; a fresh process would pay in the store.
        PaymentManager.getInstance().init(1);
    }

    @Test
    public void unpaidStorePurchaseCreatesTheOrderAndReportsAnError() throws Exception {
        // Third-party payment is closed, so payNew goes to the store and first asks the server for
        // an order.
        activity.payNew(buy("gem_60"));
        settle();
        List<JSONObject> orders = server.received("createOrder");
        assertEquals(1, orders.size());
        assertEquals("gem_60", orders.get(0).getString("productId"));
        // extra joins the payload's custom and cfgId with a comma: "custom1" and "101" give
        // "custom1,101".
        assertEquals("custom1,101", orders.get(0).getString("extra"));
        // originalAmount "30.0" does not come from the payload's postAmount of "0.99".
        assertEquals("30.0", orders.get(0).getString("originalAmount"));
        // An unpaid purchase is reported to the game as one canceled error, and nothing is sent
        // for validation.
        assertEquals("[{\"err\":\"User canceled the purchase\"}]", messages("SDKPayResultCallBack").toString());
        assertTrue(server.received("validatePurchase").isEmpty());
    }

    @Test
    public void paidStorePurchaseIsValidatedConsumedAndReportedAsSuccess() throws Exception {
        BillingClient.deliverPaidPurchases = true;
        activity.payNew(buy("gem_300"));
        settle();
        assertEquals("[{\"suc\":\"success\"}]", messages("SDKPayResultCallBack").toString());
        List<JSONObject> validated = server.received("validatePurchase");
        assertEquals(1, validated.size());
        assertEquals("gem_300", validated.get(0).getString("productId"));
        assertFalse(validated.get(0).getString("token").isEmpty());
        // Consumed: the saved order is gone and the sale was reported.
        assertFalse(SharedPrefs.getString("gOrders", "").contains(validated.get(0).getString("orderId")));
        // Several payReport entries may arrive; |= requires that at least one reports success for
        // the validated orderId, in any order.
        boolean success = false;
        for (JSONObject report : server.received("payReport")) {
            success |= report.getString("kind").equals("success")
                    && report.getString("id").equals(validated.get(0).getString("orderId"));
        }
        assertTrue(success);
    }

    @Test
    public void aMissingFieldStartsNothing() throws Exception {
        JSONObject buy = new JSONObject(buy("gem_60"));
        // buy fills every field, so removing currency leaves exactly one required field missing;
        // neither an order nor a game callback may follow.
        buy.remove("currency");
        activity.payNew(buy.toString());
        settle();
        assertTrue(server.received("createOrder").isEmpty());
        assertTrue(messages("SDKPayResultCallBack").isEmpty());
    }

    @Test
    public void webPaymentInModeZeroLoadsTheServersPaymentUrl() throws Exception {
        // In pay type 0 the web flow replaces the store order: the server's "payment" call
        // answers, and a dialog loads the page/pay URL.
        openThirdPartyPayment(0);
        activity.payNew(buy("gem_980"));
        settle();
        assertTrue(server.received("createOrder").isEmpty());
        assertEquals("gem_980", server.received("payment").get(0).getString("productId"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(server.url("page/pay?tradeId=")) && url.contains("productId=gem_980"));
    }

    @Test
    public void webPaymentServerErrorShowsTheMessageThenFails() throws Exception {
        openThirdPartyPayment(0);
        // The server rejects this product id; its error text is shown in an alert before anything
        // reaches the game.
        activity.payNew(buy("gem_unknown"));
        settle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("unknown product gem_unknown", shadowOf(error).getMessage().toString());
        // Only after this click is the web dialog checked as closed and the error checked at the
        // game callback, with the same text.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[{\"err\":\"unknown product gem_unknown\"}]", messages("SDKPayResultCallBack").toString());
    }

    @Test
    public void modeTwoOffersTheChoiceAndTheStoreOptionPaysInTheStore() throws Exception {
        // Pay type 2 asks first, so no order exists while the choice is open.
        openThirdPartyPayment(2);
        activity.payNew(buy("gem_60"));
        settle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a payment method", shadowOf(choice).getMessage().toString());
        assertTrue(server.received("createOrder").isEmpty());
        // The negative button is the store option: it leads to createOrder and never to the web
        // "payment" call.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, server.received("createOrder").size());
        assertTrue(server.received("payment").isEmpty());
        assertEquals("[{\"err\":\"User canceled the purchase\"}]", messages("SDKPayResultCallBack").toString());
    }

    @Test
    public void pricesComeFromTheStoreAndAnUnknownIdIsEmpty() throws Exception {
        // Both sides are serialized through JSONObject, so key order matches. A known product
        // yields the store's currency and amount.
        assertEquals(new JSONObject("{\"currencyCode\":\"TWD\",\"amount\":\"150.0\"}").toString(),
                activity.getProductPrice("gem_300"));
        // An unknown id yields both fields as empty strings rather than null or an error.
        assertEquals(new JSONObject("{\"currencyCode\":\"\",\"amount\":\"\"}").toString(),
                activity.getProductPrice("gem_unknown"));
    }

    @Test
    public void tppLinkIsTheGivenUrlWhenClosedAndTheServersWhenOpen() throws Exception {
        String jump = "{\"level\":\"7\",\"url\":\"https://example.com/shop\"}";
        // With payment closed, the url from the payload comes back to the game as an OpenURL
        // callback and the server is not asked.
        activity.CommonSDKFunc("JumpTppURL", jump);
        settle();
        assertEquals("https://example.com/shop", lastOpenUrl());
        assertTrue(server.received("tppUrl").isEmpty());

        // Pay type 1 opens it, and the same call then asks the server for a page/tpp link.
        openThirdPartyPayment(1);
        activity.CommonSDKFunc("JumpTppURL", jump);
        settle();
        assertEquals(1, server.received("tppUrl").size());
        assertTrue(lastOpenUrl(), lastOpenUrl().startsWith(server.url("page/tpp?")));
    }

    @Test
    public void firstRoleIsRecordedForGiftOrdersOnce() throws Exception {
        activity.CreateRoleLog(StartTest.role("1"));
        // The same role twice must leave a single gift record.
        activity.CreateRoleLog(StartTest.role("1"));
        settle();
        // gOrders holds a JSON array of saved orders; the first role becomes the
        // "pre-registration_order" entry.
        JSONArray orders = new JSONArray(SharedPrefs.getString("gOrders"));
        assertEquals(1, orders.length());
        assertEquals("pre-registration_order", orders.getJSONObject(0).getString("orderId"));
        assertEquals("r1", orders.getJSONObject(0).getString("roleId"));
        assertEquals("Ann", orders.getJSONObject(0).getString("roleName"));
    }

    /**
     * The server opens third-party payment with this pay type; the app takes it from the ipc
     * answer (a new start) and the enter-game answer.
     */
    private void openThirdPartyPayment(int payType) throws Exception {
        server.settings.put("isOpenTPayment", "1").put("payType", payType);
        QuatetiaSDK.init(RuntimeEnvironment.getApplication(), SdkManager.appid);
        // The init answer must arrive before the scene is entered, so each step is settled in
        // turn.
        settle();
        activity.EnterSceneLog(StartTest.role("5"));
        settle();
    }

    private static String lastOpenUrl() throws Exception {
        List<String> all = messages("CommonSDKCallBack");
        // Fails with an index error if no CommonSDKCallBack has been sent yet.
        JSONObject last = new JSONObject(all.get(all.size() - 1));
        assertEquals("OpenURL", last.getString("funcName"));
        return last.getString("url");
    }

    /** The order JSON the game hands to payNew. */
    private static String buy(String productId) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"userID", "playerId", "playerName", "playerLevel", "playerVip", "serverId",
                "serverName", "exchange", "productName", "productDesc", "orderId", "partyName", "count",
                "productType", "roleState", "diamond", "currency"}) {
            // Each plain field gets its own name plus "1", e.g. "currency" becomes "currency1".
            json.put(key, key + "1");
        }
        // custom "custom1" and cfgId "101" are what createOrder's extra is checked against.
        return json.put("cfgId", "101").put("custom", "custom1").put("postAmount", "0.99")
                .put("productId", productId).toString();
    }
}
