/*
 * Builds a string map of device, OS, app build and install attributes, gathering each value
 * through DeviceInfoUtils, Build, PrefsHelper and SimulatorChecker. Most lookups take the context
 * from ContextProvider, so that context must be available before getDeviceInfo is called.
 */
package app.deviceinfo;

import android.os.Build;

import java.util.HashMap;
import java.util.UUID;

public abstract class DeviceInfoCollector {

    /**
     * Generated once when the class loads, so every map built during the process carries the same
     * requestId.
     */
    public static final String requestId = UUID.randomUUID().toString();

    public static String appVersionCode = "", countryCode = "", customerId = "";
    public static String channel ="", androidId = "", appVersionName = "", campaign = "";

    /** Collects device, app and install attributes into a key/value map. */
    static public HashMap getDeviceInfo() {
        // A new map is built on every call, so values are read fresh each time and callers never
        // share an instance.
        HashMap<String,String> info=new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("imei", DeviceInfoUtils.imei(ContextProvider.getContext()));
        info.put("androidid", DeviceInfoUtils.androidId(ContextProvider.getContext()));
        info.put("appVersionCode", DeviceInfoUtils.appVersionCode(ContextProvider.getContext()));
        info.put("appVersionName", DeviceInfoUtils.appVersionName(ContextProvider.getContext()));
        // Concatenating with the empty string turns the int API level into its decimal text.
        info.put("sysVersionCode", "" + Build.VERSION.SDK_INT);
        info.put("sysVersionName", Build.VERSION.RELEASE);
        info.put("language", DeviceInfoUtils.language(ContextProvider.getContext()));
        info.put("screenSize", DeviceInfoUtils.screenSize(ContextProvider.getContext()));
        info.put("package", ContextProvider.getContext().getPackageName());
        info.put("gid", "0");
        info.put("campaign", DeviceInfoUtils.campaign(ContextProvider.getContext()));
        info.put("af_campaign", DeviceInfoUtils.afCampaign());
        info.put("netType", DeviceInfoUtils.netType(ContextProvider.getContext()));
        info.put("phoneMnc", DeviceInfoUtils.phoneMnc(ContextProvider.getContext()));
        info.put("countryCode", DeviceInfoUtils.countryCode(ContextProvider.getContext()));
        info.put("platform", "android");
        info.put("channel", DeviceInfoUtils.channel(ContextProvider.getContext()));
        info.put("customerId", DeviceInfoUtils.customerId(ContextProvider.getContext()));
        info.put("versionType", "acmesdk");
        info.put("isRooted", String.valueOf(DeviceInfoUtils.isRooted()));
        info.put("sdkVersion", "10.0.783");
        // The empty default is passed so the entry gets a value even when no token has been
        // stored.
        info.put("gpsToken", PrefsHelper.getString("play_game_service_token", ""));
        info.put("requestId",requestId);
        info.put("deviceBrand",Build.BRAND);
        info.put("simulatorVersion", SimulatorChecker.getInstance().getVersion(ContextProvider.getContext()));
        return info;
    }
}
