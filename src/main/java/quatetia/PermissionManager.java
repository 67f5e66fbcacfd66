/*
 * Makes sure the app can read images before it opens the image picker. requestPermission checks
 * READ_MEDIA_IMAGES on Android 13 and later, and READ_EXTERNAL_STORAGE on earlier versions. If the
 * permission is held, it opens ImagePickerDialog on the UI thread. Otherwise it asks through
 * PermissionHelper and calls itself again once the permission is granted. After the first denial
 * the user sees a rationale, and after every later one the user is sent to the settings. The flag
 * that tracks this is static and lasts for the whole process. createRequest is independent of this
 * flow and only keeps the latest ImagePickListener on the singleton.
 */
package quatetia;

import android.app.Activity;
import android.os.Build;

import com.quatetia.sdk.util.permission.PermissionCallback;

public class PermissionManager {

    /**
     * Holds only the listener from the latest createRequest call; each call replaces the previous
     * one.
     */
    private ImagePickListener request;
    private static PermissionManager instance;
    /**
     * Static and never set back to true, so only the first denial in the process shows the
     * rationale.
     */
    private static boolean askFirst = true;

    private PermissionManager(){}

    public static PermissionManager getInstance(){
        if(instance == null){
            instance = new PermissionManager();
        }

        return instance;
    }

    /**
     * create a new single request instance
     * @param activity
     * @return
     */
    public ImagePickListener createRequest(Activity activity, int requestCode){
        request = new ImagePickListener(activity, requestCode);

        return request;
    }

    /**
     * Request a permission
     * @param activity
     * @param callback
     */
    public void requestPermission(final Activity activity, final ImagePickListener.Callback callback, final int maxSelect){

        // Dynamic permission request
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        boolean hasPermission = PermissionUtils.checkPermission(activity, permission);
        if(hasPermission) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ImagePickerDialog(activity, maxSelect, callback).show();
                }
            });
        }else {
            PermissionHelper.getInstance(activity).request(permission, new PermissionCallback() {
                @Override
                public void onPermissionDenied() {
                    SdkLog.log("Permission denial");
                    if (askFirst) {
                        askFirst = false;
                        PermissionUtils.showRationale();
                    } else {
                        PermissionUtils.showSettings();
                    }
                }

                @Override
                public void onPermissionGranted() {
                    // After a grant, the check is run again; it now passes, and the picker opens.
                    requestPermission(activity, callback, maxSelect);
                }
            });
        }
    }
}
