/*
 * Keeps a process-wide static handle to the Application and to the most recently resumed Activity,
 * and forwards activity lifecycle events to listeners from ModuleRegistry. init stores the
 * Application and registers one set of lifecycle callbacks on it. Those callbacks update
 * currentActivity and fan each event out to every registered listener. When init has not run,
 * getApplication tries two reflective framework lookups instead.
 */
package quatetia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Used to retrieve the Application instance
 */

public class ApplicationHolder {
    /**
     * Cached Application, set by init or by the first successful reflective lookup in
     * getApplication; stays null when both lookups fail.
     */
    private static Application application;

    /**
     * Last resumed activity, except those whose local class name contains "Util" or "Feedback";
     * cleared only when that same activity is destroyed.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        // Lookups run only while nothing is cached, so once an instance is found every later call
        // returns it directly.
        if (application == null) {
            // 通过ActivityThread来获取当前的application
            try {
                // Any failure here, such as a missing class or method, is caught and printed, and
                // control falls through to the second lookup.
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                application = (Application) method.invoke(null, null);
                if (application != null) {
                    return application;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 通过AppGlobals来获取当前的application
            try {
                // Second fallback; if it also fails or yields null, the method returns null.
                Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
                Method method = appGlobalsClass.getMethod("getInitialApplication");
                application = (Application) method.invoke(null, null);
                if (application != null) {
                    return application;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return application;
    }

    public static Context getAppContext() {
        // Needs getApplication to return an instance; when it returns null this call throws
        // NullPointerException.
        return getApplication().getApplicationContext();
    }

    /**
     * Replaces any cached instance, including one found by reflection; with a null app no
     * callbacks are registered.
     */
    public static void init(Application app) {
        try {
            application = app;
            if(application != null)
            {
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        // The listener list is read again on every event, so listeners added after
                        // init are still notified; a null list is skipped, and each listener
                        // receives the application context rather than the activity.
                        List<AppLifecycleListener> listenerList = ModuleRegistry.getInstance().getListeners();
                        if(listenerList != null)
                        {
                            for (AppLifecycleListener listener: listenerList) {
                                listener.onCreate(activity.getApplicationContext());
                            }
                        }

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // Destroying any other activity leaves the tracked one in place.
                        if (currentActivity != null && currentActivity == activity) {
                            currentActivity = null;
                        }

                        List<AppLifecycleListener> listenerList = ModuleRegistry.getInstance().getListeners();
                        if(listenerList != null)
                        {
                            for (AppLifecycleListener listener: listenerList) {
                                listener.onDestroy(activity.getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // For example, a local class name of "ui.FeedbackActivity" contains
                        // "Feedback", so that activity neither becomes currentActivity nor
                        // triggers onResume on listeners.
                        if(activity.getLocalClassName().contains("Util") || activity.getLocalClassName().contains("Feedback"))
                            return;

                        currentActivity = activity;
                        List<AppLifecycleListener> listenerList = ModuleRegistry.getInstance().getListeners();
                        if(listenerList != null)
                        {
                            for (AppLifecycleListener listener: listenerList) {
                                listener.onResume(activity.getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Listeners learn of a stopped activity through onPause; onActivityPaused
                        // itself notifies no one.
                        List<AppLifecycleListener> listenerList = ModuleRegistry.getInstance().getListeners();
                        if(listenerList != null)
                        {
                            for (AppLifecycleListener listener: listenerList) {
                                listener.onPause(activity.getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
