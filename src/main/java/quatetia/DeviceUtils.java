/*
 * Gathers device, install and network facts as plain strings for reports, each method reading one
 * system service or stored value on its own. None of them shares state with the others. Most
 * return "" rather than null when a lookup fails, so callers can put the result straight into a
 * report.
 */
package quatetia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * Device and install facts sent with every report.
 */
public class DeviceUtils {

    /**
     * A null ANDROID_ID becomes "", so neither this nor getDeviceId ever returns null.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The id the ad network knows this device by: the Android id.
     */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /**
     * Any lookup failure yields null, which getVersionCode and getVersionName turn into "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Uses the first configured locale, e.g. "en-US"; a locale with no country gives "en-".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Counts both the large and xlarge size classes as tablets, since xlarge has the higher mask
     * value.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The install referrer InstallReferrerTracker stored.
     */
    public static String getCampaign(Context context) {
        return SharedPrefs.getString("qwradslfkjalser", "");
    }

    public static String getAfCampaign() {
        return ReportParams.afCampaign;
    }

    /**
     * Reports "none" without a connectivity service or active network. Wi-Fi is tested before
     * cellular, so a network with both transports reports "wifi".
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The operator string is MCC plus MNC, and dropping the three-digit MCC leaves the MNC, e.g.
     * "310260" gives "260". Shorter strings give "".
     */
    public static String getPhoneMnc(Context context) {
        TelephonyManager tm = telephony(context);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null || operator.length() < 4 ? "" : operator.substring(3);
    }

    /**
     * The SIM country is upper-cased, e.g. "us" becomes "US". Without a SIM country, the default
     * locale's country is used.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = telephony(context);
        String country = tm == null ? null : tm.getSimCountryIso();
        return country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country.toUpperCase(Locale.ROOT);
    }

    /**
     * The store the app was installed from, or "" for a side-loaded install.
     */
    public static String getChannel(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The logged-in account, which the server knows the customer by.
     */
    public static String getCustomerId(Context context) {
        return DataManager.getInstance().getAccountId();
    }

    /**
     * Returns true as soon as an su file exists in any of the three directories.
     */
    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
