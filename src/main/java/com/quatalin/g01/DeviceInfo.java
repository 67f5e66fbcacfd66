/*
 * Collects device and app details through static methods that share no state besides the EmptyStr
 * constant. CPU text and the wlan0 MAC come from shell commands or /proc reads. Phone identifiers
 * come from TelephonyManager, with an ANDROID_ID fallback. App facts come from PackageManager for
 * the caller's own package. Caught failures become defaults: an empty string for the string
 * getters (getImeiOrMeid can still return null), a one-element array for GetIMEI, false for
 * CheckEmulator and 0 for the timestamp getters.
 */
package com.quatalin.g01;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    /**
     * Returned by the identifier getters when a lookup fails, so callers get an empty string
     * instead of null.
     */
    private static String EmptyStr = "";

    /**
     * check if current device is emulator or not
     *
     * @return whether this is running on emulator
     */
    @SuppressLint("NewApi")
    public static boolean CheckEmulator(Context context) {
        // Stays empty if the process cannot start or reading fails, and then the method reports
        // false.
        String cpuInfo = "";
        String[] params = {"/system/bin/cat", "/proc/cpuinfo"};
        Process process;

        try {
            process = new ProcessBuilder(params).start();
            StringBuffer output = new StringBuffer();

            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator and the whole text is lowercased below, so
                // the match runs on one continuous lowercase string.
                output.append(line);
            }
            reader.close();
            process.destroy();
            cpuInfo = output.toString().toLowerCase();
        } catch (IOException ex) {
        }

        // For example, a line "model name : Intel(R) Atom" becomes "...intel(r) atom..." and
        // matches, while "Processor : AArch64" matches neither word.
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    /**
     * get app version
     */
    public static String GetAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Read from the PackageInfo of the app's own package; any exception leaves the empty
            // string.
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * get device id
     */
    public static String GetDeviceID(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            return device_id == null ? "" : device_id;
        } catch (Exception e) {
            // Any exception, including a missing permission, gives EmptyStr rather than
            // propagating.
            return EmptyStr;
        }
    }

    /**
     * get IMEI
     */
    @SuppressLint("NewApi")
    public static String[] GetIMEI(Context context) {
        try {
            // Below API 23 only the single device id is used, and it is classified by its trimmed
            // length.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // A 14-character id yields EmptyStr and a 15-character id is returned as the IMEI;
                // any other length also yields EmptyStr.
                if (getImeiOrMeidLength(context) == 14)
                    return new String[]{EmptyStr};
                else if (getImeiOrMeidLength(context) == 15)
                    return new String[]{getImeiOrMeid(context)};
                return new String[]{EmptyStr};
            }
            // From API 23 on, each SIM slot is queried separately.
            String[] list = getSlotImeis(context);
            if (list.length == 0)
                return new String[]{EmptyStr};
            return list;
        } catch (Exception e) {
            // Any exception in either branch collapses to a single-element array holding EmptyStr.
            return new String[]{EmptyStr};
        }
    }

    /**
     * get phone imei array for android 6+
     *
     * @return arrays
     */
    @SuppressLint("NewApi")
    private static String[] getSlotImeis(Context ctx) {
        List<String> imeiList = new ArrayList<String>();
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Both slots are queried before either is added, so an exception from either call
            // leaves the list empty, which GetIMEI turns into an array holding only EmptyStr.
            String imei0 = tm.getDeviceId(0);
            String imei1 = tm.getDeviceId(1);
            // Slot 0 always takes index 0, as an empty string when null, so a second slot's id,
            // when present, is at index 1.
            imeiList.add(imei0 == null ? EmptyStr : imei0);
            // Slot 1 is added only if it has non-whitespace characters; for example, slot 0 "123"
            // with slot 1 "  " gives ["123"].
            if (!TextUtils.isEmpty(imei1) && !imei1.trim().equals(EmptyStr))
                imeiList.add(imei1);
        } catch (Exception e) {
        }
        return imeiList.toArray(new String[0]);
    }

    /**
     * get mac address
     */
    public static String GetMAC(Context context) {
        String MAC = "";
        try {
            Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader inputStreamReader = new InputStreamReader(
                    process.getInputStream());
            LineNumberReader input = new LineNumberReader(inputStreamReader);
            String line = "";
            // Stops at the first line, trimmed, or at the end of output; with no output the result
            // stays empty.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    MAC = line.trim();
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception e) {
        }
        return MAC;
    }

    /**
     * get MEID
     */
    public static String GetMEID(Context context) {
        return getImeiOrMeid(context);
    }

    /**
     * get package name
     */
    public static String GetPackageName(Context context) {
        String name = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Any exception while looking up the package leaves EmptyStr.
            name = pi.packageName;
        } catch (Exception e) {
            name = EmptyStr;
        }
        return name;
    }

    /**
     * get cpu name
     *
     * @return cpu name
     */
    public static String getCpuName() {
        Logger.log("获取cpu名称");
        String path = "/proc/cpuinfo";
        FileReader fr = null;
        BufferedReader reader = null;
        String cpuName = "";
        try {
            fr = new FileReader(path);
            reader = new BufferedReader(fr);
            // Only the first line is read, split at the first colon followed by whitespace into at
            // most two parts; for example, "Processor\t: AArch64 Processor rev 4" yields "AArch64
            // Processor rev 4".
            String[] cpuInfo = reader.readLine().split(":\\s+", 2);
            for (int i = 0; i < cpuInfo.length; i++) {
            }
            // A first line without a colon-plus-whitespace separator gives one part and leaves the
            // name empty.
            if (cpuInfo.length > 1) {
                cpuName = cpuInfo[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpuName;
    }

    /**
     * Get IMEI or MEID (ID of GSM and CDMA devices), falling back to the android id
     */
    public static String getImeiOrMeid(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service or any exception leaves deviceId null, which triggers the fallback.
            if (tm != null)
                deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (deviceId == null) {
            // Falls back to the ANDROID_ID setting; the result is still null if that setting has
            // no value.
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * get imei length
     */
    public static int getImeiOrMeidLength(Context context) {
        // Length after trimming whitespace; GetIMEI uses it to tell 14-character ids from
        // 15-character ones.
        return getImeiOrMeid(context).trim().length();
    }

    /**
     * get app first install time
     */
    public static long getPackageFirstInstallTime(Context mContext) {
        long firstInstallTime = 0;
        String packageName = mContext.getPackageName();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Milliseconds since the epoch, or 0 when the package lookup throws.
            firstInstallTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * get app last update time
     */
    public static long getPackageLastUpdateTime(Context mContext) {
        long lastUpdateTime = 0;
        String packageName = mContext.getPackageName();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Milliseconds since the epoch, or 0 when the package lookup throws.
            lastUpdateTime = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }
}
