/*
 * Builds the map of device and app fields sent with reports, mostly from DeviceUtils with the
 * context held by ApplicationHolder. The public static strings hold account and role values that
 * other code assigns; getDeviceParams does not read them.
 */
package quatetia;

import android.os.Build;

import java.util.HashMap;
import java.util.UUID;

public class ReportParams {
	/**
	 * Generated once when the class loads, so every map built during one process run carries the
	 * same requestId.
	 */
	private static final String requestId = UUID.randomUUID().toString();
	
	public static String accountId = "";
	public static String roleId = "";
	public static String roleName = "";
	public static String serverName = "";
	public static String afCampaign = "";
	public static String token = "";
	public static String serverId = "";
	
	/**
	 * A new map is built on each call, so callers can add fields without affecting later calls.
	 * The imei and gid entries are always "0", and gpsToken falls back to an empty string when
	 * nothing is stored under that key.
	 */
	public static HashMap<String, String> getDeviceParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("model", Build.MODEL);
        params.put("imei", "0");
        params.put("androidid", DeviceUtils.getAndroidId(ApplicationHolder.getAppContext()));
        params.put("appVersionCode", DeviceUtils.getVersionCode(ApplicationHolder.getAppContext()));
        params.put("appVersionName", DeviceUtils.getVersionName(ApplicationHolder.getAppContext()));
        params.put("sysVersionCode", "" + Build.VERSION.SDK_INT);
        params.put("sysVersionName", Build.VERSION.RELEASE);
        params.put("language", DeviceUtils.getLanguage(ApplicationHolder.getAppContext()));
        params.put("screenSize", DeviceUtils.getScreenSize(ApplicationHolder.getAppContext()));
        params.put("package", ApplicationHolder.getAppContext().getPackageName());
        params.put("gid", "0");
        params.put("campaign", DeviceUtils.getCampaign(ApplicationHolder.getAppContext()));
        params.put("af_campaign" , DeviceUtils.getAfCampaign());
        params.put("netType", DeviceUtils.getNetType(ApplicationHolder.getAppContext()));
        params.put("phoneMnc", DeviceUtils.getPhoneMnc(ApplicationHolder.getAppContext()));
        params.put("countryCode", DeviceUtils.getCountryCode(ApplicationHolder.getAppContext()));
        params.put("platform", "android");
        params.put("channel", DeviceUtils.getChannel(ApplicationHolder.getAppContext()));
        
        params.put("customerId", DeviceUtils.getCustomerId(ApplicationHolder.getAppContext()));
        params.put("versionType", "quatetia");
        params.put("isRooted", String.valueOf(DeviceUtils.isRooted()));
        params.put("sdkVersion", "10.0.574");
        params.put("gpsToken",   SharedPrefs.getString("play_game_service_token", ""));
        params.put("requestId", requestId);
        params.put("deviceBrand",   Build.BRAND);
        return params;
    }
}
