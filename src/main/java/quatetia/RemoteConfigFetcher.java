/*
 * Fetches Firebase Remote Config and logs a prediction_payer app event when the spend_android flag
 * is true. The default of false makes getBoolean return false when the key is absent from the
 * fetched config.
 */
package quatetia;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigFetcher
{
    public static void fetch()
    {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The builder is left with its default settings, including the default minimum fetch
        // interval.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        Map<String, Object> remoteConfigDefaults = new HashMap();
        remoteConfigDefaults.put("spend_android", Boolean.valueOf(false));
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>()
        {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful())
                {
                    Boolean updated = task.getResult();
                    SdkLog.log("Config params updated: " + updated);
                    // fetchAndActivate yields true only when newly fetched values were activated,
                    // so the flag is checked only on a fetch that changed the active config.
                    if (updated != null && updated)
                    {
                        boolean predictPayer= mFirebaseRemoteConfig.getBoolean("spend_android");
                        SdkLog.log("Config params updated for test1: " + predictPayer);
                        if(predictPayer)
                        {
                            AppEventLogger.logEvent("prediction_payer", new Bundle());
                        }
                    }
                }
                else
                {
                    // A failed fetch only logs; no event is sent.
                    SdkLog.log("Firebase Remote Config Fetch failed");
                }
            }
        });
    }
}
