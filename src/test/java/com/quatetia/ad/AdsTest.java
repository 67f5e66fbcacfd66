package com.quatetia.ad;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.quatalin.g01.AppTest;
import com.quatalin.g01.sdk.SdkManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import quatetia.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ShowAdvertising asks the server for a reward order, shows the rewarded ad and hands the
 * product id to the game. The signed-in user lives for the whole process, so the refused order
 * (no user yet) runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest extends AppTest {

    private static final String CALLBACK = "LoadingAdvertisinCallBack";

    @Test
    public void orderRefusedWithoutUser() throws Exception {
        activity.ShowAdvertising("reward", "refused");
        settle();

        List<JSONObject> orders = server.received("adReward");
        assertEquals("refused", orders.get(orders.size() - 1).getString("extra"));
        assertEquals(Collections.singletonList("-1"), messages(CALLBACK));
        assertEquals(Collections.singletonList("AdStart"), events("refused"));
    }

    @Test
    public void rewardedShowPaysTheProduct() throws Exception {
        login();
        activity.ShowAdvertising("reward", "{\"gift\":1}");
        settle();

        assertEquals(Collections.singletonList(SdkManager.adid), messages(CALLBACK));
        // Each event is its own request, so the server may receive them in any order.
        List<String> events = events("{\"gift\":1}");
        Collections.sort(events);
        assertEquals(Arrays.asList("AdDismiss", "AdPresent", "AdReward", "AdStart"), events);
        JSONObject reward = attributes("AdReward", "{\"gift\":1}");
        assertTrue(reward.getString("tradeId").startsWith("AD"));
        assertEquals(1, reward.getInt("amount"));
        List<JSONObject> revenue = server.received("adRevenue");
        JSONObject paid = revenue.get(revenue.size() - 1).getJSONObject("attributes");
        assertEquals(SdkManager.adid, paid.getString("ad_unit_id"));
        // One impression is below the 0.01 reporting step, so it stays in the cache.
        assertEquals(paid.getDouble("ad_revenue"), SharedPrefs.getFloat("TaichiTroasCache", 0), 1e-6);
    }

    @Test
    public void showBeforeReadyAnswersMinusOne() throws Exception {
        login();
        MaxRewardedAd.holdLoads(true);
        try {
            activity.ShowAdvertising("reward", "first");
            settle();
            // The ad reloads after it is hidden; the reload is still in flight.
            activity.ShowAdvertising("reward", "second");
            settle();
        } finally {
            MaxRewardedAd.holdLoads(false);
            settle();
        }

        assertEquals(Arrays.asList(SdkManager.adid, "-1"), messages(CALLBACK));
        assertEquals(Collections.emptyList(), events("second"));
    }

    @Test
    public void showTwiceAtOnceShowsOneAndAnswersMinusOneForTheOther() throws Exception {
        login();
        MaxRewardedAd.holdLoads(true);
        try {
            // Both pass the ready check; the ad is shown once and reloads after it is hidden.
            activity.ShowAdvertising("reward", "one");
            activity.ShowAdvertising("reward", "two");
            settle();
        } finally {
            MaxRewardedAd.holdLoads(false);
            settle();
        }

        assertEquals(Arrays.asList(SdkManager.adid, "-1"), messages(CALLBACK));
    }

    private void login() {
        activity.loginSdk("");
        settle();
        assertEquals(1, messages("LoginSdkCallBack").size());
    }

    /** The ad events the server received for one show, told apart by its extra. */
    private List<String> events(String extra) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : server.received("adEvent")) {
            if (extra.equals(event.getJSONObject("attributes").optString("extra"))) {
                names.add(event.getString("event"));
            }
        }
        return names;
    }

    private JSONObject attributes(String name, String extra) throws Exception {
        for (JSONObject event : server.received("adEvent")) {
            JSONObject attributes = event.getJSONObject("attributes");
            if (name.equals(event.getString("event")) && extra.equals(attributes.optString("extra"))) {
                return attributes;
            }
        }
        throw new AssertionError(name + " not received");
    }
}
