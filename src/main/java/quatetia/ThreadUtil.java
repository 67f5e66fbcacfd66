/*
 * Static helpers that run a task on a new thread, or post it to the main looper right away or
 * after a delay given in seconds. The main-looper Handler is created on first use and reused.
 */
package quatetia;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil{

    private static Handler mainHandler;

    public static void runOnBackground(Runnable runnable){
        new Thread(runnable).start();
    }

    public static void runOnMain(Runnable runnable){
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(runnable);
    }

    public static void runOnMainDelayed(Runnable runnable, int delay){
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // The delay is in seconds and is multiplied into milliseconds: 2 becomes 2000.
        mainHandler.postDelayed(runnable, delay * 1000);
    }


}
