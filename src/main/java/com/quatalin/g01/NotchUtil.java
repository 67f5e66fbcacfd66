package com.quatalin.g01;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Display cutout (notch) helpers for the game activity.
 */
public class NotchUtil {

    /**
     * Lays the window out under the cutout and hides the status and navigation bars (sticky
     * immersive). A null activity is ignored.
     */
    public static void openFullScreenModel(Activity activity) {
        if (activity == null)
            return;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * True when the screen has a cutout with at least one bounding rect.
     */
    public static boolean hasNotchInScreen(Context context, Activity activity) {
        DisplayCutout cutout = getCutout(activity != null ? activity : context);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * Height in pixels that the cutout takes from the top of the screen; 0 without a cutout.
     */
    public static int getNotchSize(Context context) {
        DisplayCutout cutout = getCutout(context);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /**
     * The window's cutout once it is attached, else the display's (API 29+).
     */
    private static DisplayCutout getCutout(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return null;
        if (context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null)
                return insets.getDisplayCutout();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout();
    }
}
