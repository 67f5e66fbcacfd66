/*
 * Runs one runtime permission request through a helper activity. request stores the permission and
 * callback and, if the permission is missing, starts UtilActivity with the Permission action.
 * attachActivity, given that activity, asks the system for the permission with request code 56.
 * onRequestPermissionsResult finishes the activity and reports the outcome to the stored callback.
 * Only one request is held at a time: a new call to request overwrites the previous permission and
 * callback.
 */
package quatetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;

import java.lang.ref.WeakReference;

public class PermissionHelper
{
    private static PermissionHelper  instance;
    /**
     * Application context, so the singleton never holds an activity; the activity is kept only
     * through a weak reference.
     */
    private Context                  appContext;
    private String                   permission;
    private WeakReference<Activity>  activityRef;
    private PermissionCallback       callback;

    private PermissionHelper(Context context)
    {
        appContext = context.getApplicationContext();
    }

    private synchronized void startPermissionActivity()
    {
        Intent intent=new Intent(appContext, UtilActivity.class);
        intent.putExtra("action_key",  UtilActivity.ActionType.Permission.toString());
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static PermissionHelper getInstance(Context context)
    {
        if (instance == null && context != null)
        {
            instance = new PermissionHelper(context.getApplicationContext());
        }
        return instance;
    }

    private void requestPermission()
    {
        requestPermissions(new String[]{permission});
    }

    private void finishActivity()
    {
        if (activityRef != null)
        {
            activityRef.get().finish();
            activityRef.clear();
            activityRef = null;
        }
    }

    public synchronized void request(String permission, PermissionCallback callback)
    {
        this.callback = callback;
        this.permission = permission;
        if( !hasPermission() )
        {
            startPermissionActivity();
        }
    }

    private synchronized boolean hasPermission()
    {
        boolean result = true;
        // Before Android 6.0 permissions are granted at install time, so the callback is told the
        // permission is granted at once and true is returned.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            callback.onPermissionGranted();
            finishActivity();
        }
        else
        {
            result = PermissionUtils.checkPermission(appContext, permission);
        }
        return result;
    }

    public void attachActivity(Activity activity)
    {
        activityRef = new WeakReference<Activity>(activity);
        requestPermission();
    }

    private synchronized void requestPermissions(String[] permissions)
    {
        if(permissions == null || permissions.length == 0)
        {
            return;
        }
        // The code 56 must match the case in onRequestPermissionsResult, or the result is ignored.
        PermissionUtils.requestPermissions(activityRef.get(), permissions, 56);
    }

    public synchronized void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // The helper activity is finished before the request code is checked, so it closes for
        // every result.
        finishActivity();
        switch (requestCode)
        {
            case 56:
                // Only the stored permission counts: for example, permissions {CAMERA} with
                // grantResults {PERMISSION_DENIED}, or empty arrays, fall through to
                // onPermissionDenied.
                for (int i = 0; i < permissions.length; i++)
                {
                    SdkLog.log(permissions[i] + " " + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        if (permissions[i].equals(permission))
                        {
                            callback.onPermissionGranted();
                            return;
                        }
                    }
                }
                callback.onPermissionDenied();
                break;
            default:
                break;
        }
    }
}
