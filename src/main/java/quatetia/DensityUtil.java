package quatetia;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion.
 */
public class DensityUtil {

    /**
     * dp in pixels, rounded: 24dp at density 3 gives 72.
     */
    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
