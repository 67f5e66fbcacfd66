/*
 * Reads the Google Play install referrer once per install, stores the raw referrer string and a
 * URL-encoded summary of its timing and version fields in SharedPrefs, then schedules
 * DataManager's requestIpc two seconds later. startReferrerTracking skips the referrer lookup
 * entirely when an "appInstallTime" preference already exists. The lookup is asynchronous:
 * startConnection hands the result to a listener, and only an OK response leads to
 * reportInstallReferrer. A RemoteException, any non-OK response code and the already-tracked case
 * also end in the same delayed request.
 */
package quatetia;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.net.URLEncoder;

/**
 * 获取广告渠道的Referrer信息
 */
public class InstallReferrerTracker {

    /**
     * Must run only after the connection reported OK. The finally block closes the client on every
     * exit, so the client cannot be reused after one call.
     */
    private static void reportInstallReferrer(final InstallReferrerClient client){
        try {
            ReferrerDetails details = client.getInstallReferrer();
            String installReferrer = details.getInstallReferrer();

            long referrerClickTime = details.getReferrerClickTimestampSeconds();
            long installBeginTime = details.getInstallBeginTimestampSeconds();
            boolean instantExperienceLaunched = details.getGooglePlayInstantParam();
            long referrerClickTimestampServerSeconds = details.getReferrerClickTimestampServerSeconds();
            long installBeginTimestampServerSeconds = details.getInstallBeginTimestampServerSeconds();
            String installVersion = details.getInstallVersion();

            SharedPrefs.putString("qwradslfkjalser", installReferrer);


            // Puts the fields into a query-style string. With installBeginTime 5 and
            // referrerClickTime 3, it starts
            // "appInstallTime=5&referrerClickTime=3&instantExperienceLaunched=false&...".
            String campaignOther = String.format("appInstallTime=%s&referrerClickTime=%d&instantExperienceLaunched=%s&" +
                            "installVersion=%s&installBeginTimestampServerSeconds=%d&referrerClickTimestampServerSeconds=%d",
                    installBeginTime,referrerClickTime,Boolean.toString(instantExperienceLaunched),installVersion,
                    installBeginTimestampServerSeconds,referrerClickTimestampServerSeconds);

            try {
                // Encodes the whole string, so its '&' and '=' become %26 and %3D and it is stored
                // as one value. If encoding fails, the exception message is stored instead.
                campaignOther = URLEncoder.encode(campaignOther,"UTF-8");
            } catch (Exception e) {
                campaignOther = e.getLocalizedMessage();
            }
            SharedPrefs.putString("campaignOther", campaignOther);

            // new Handler() uses the current thread's Looper and throws if that thread has none.
            postIpcRequest(new Handler(),2000);


        } catch (RemoteException e) {
            e.printStackTrace();
            // The request is still scheduled even though no referrer data was saved.
            postIpcRequest(new Handler(),2000);
        } finally {
            client.endConnection();
        }
    }

    public static void startReferrerTracking(final Context context) {
        try {
            // -1 is the "not yet recorded" sentinel. Any other stored value skips the referrer
            // client and just schedules the request.
            long appInstallTime = SharedPrefs.getLong("appInstallTime",-1L);

            if(appInstallTime != -1L){
                postIpcRequest(new Handler(),2000);
                return;
            }

            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only OK reads referrer details. Every other code, including unlisted ones,
                    // falls through to default.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            reportInstallReferrer(client);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        default:
                            postIpcRequest(new Handler(),2000);
                            break;
                    }
                }

                // A disconnect is ignored and no reconnection is attempted.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            // Setup failures are only logged, and no request is posted on this path.
            e.printStackTrace();
        }
    }

    /**
     * 立即执行IP请求，或在指定延迟后执行
     */
    public static void postIpcRequest(Handler handler,int delay){
        // A null handler runs the request synchronously on the caller's thread, with no delay.
        if(handler == null){
            DataManager.getInstance().requestIpc();
            return ;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().requestIpc();
            }
        }, delay);
    }
}
