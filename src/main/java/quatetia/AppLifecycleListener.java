package quatetia;

import android.content.Context;

/**
 * Activity lifecycle forwarded by ApplicationHolder to registered modules.
 */
public interface AppLifecycleListener {

    void onCreate(Context context);

    void onDestroy(Context context);

    void onResume(Context context);

    void onPause(Context context);
}
