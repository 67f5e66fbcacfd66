/*
 * Writes info-level log lines only while logging is on, either for this run or through a stored
 * flag that enable() sets.
 */
package quatetia;

import android.util.Log;

/**
 * Logger
 *
 */
public class SdkLog {
    public static boolean enabled;

    public static void log(String string){
        if(!enabled) {
            // While logging is off, each call reads the stored flag again, so enabling it in an
            // earlier run turns logging on here.
            enabled = SharedPrefs.getBoolean("abcdefghijklmnopqrst123");
        }
        if(enabled){
            int length = string.length();
            int max = 2000;
            int size = 0;
            int start = 0;
            // log in chunks of 2000 characters, at most 100 chunks
            while (true){
                if (size >= 100){
                    break;
                }
                // A 4500-character text logs 0-2000, 2000-4000, then 4000-4500; after 100 full
                // chunks (200000 characters), the rest is dropped.
                if (length <= max){
                    Log.i("SdkLog_10.0.574", string.substring(start, length));
                    break;
                }
                Log.i("SdkLog_10.0.574", string.substring(start, max));
                start = max;
                max += 2000;
                size++;
            }
        }
    }

    public static void enable() {
        enabled = true;

        SharedPrefs.putBoolean("abcdefghijklmnopqrst123", true);
    }
}
