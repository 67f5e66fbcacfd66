package quatetia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatetia.sdk.util.permission.PermissionCallback;

/**
 * Static permission checks and requests, and the screens shown after a denial.
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with this request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Exact alarms need the user's consent on the system's own screen. When they are already
     * allowed the callback is granted at once; otherwise that screen is opened for the package and
     * the callback is told it is denied for now.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public static void requestScheduleExtraAlarm(Context context, AlarmManager alarmManager, String packageName, PermissionCallback callback) {
        if (alarmManager.canScheduleExactAlarms()) {
            callback.onPermissionGranted();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback.onPermissionDenied();
    }

    /**
     * Tells the user why the permission is asked for: a dialog over the current activity, or a
     * toast when there is none.
     */
    public static void showRationale() {
        Activity activity = ApplicationHolder.getCurrentActivity();
        Context context = activity != null ? activity : ApplicationHolder.getAppContext();
        String message = ResourceUtil.getString(context, "quatetia_permission_rationale");
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens the app's details page in the system settings, where a permission denied for good can
     * still be granted.
     */
    public static void showSettings() {
        Context context = ApplicationHolder.getAppContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
