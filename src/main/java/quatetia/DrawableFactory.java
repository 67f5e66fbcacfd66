package quatetia;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Shape drawables built from the style colors.
 */
public class DrawableFactory {

    /**
     * An outline in one color with rounded corners; the inside stays clear.
     */
    public static GradientDrawable createRoundedDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(2, color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Filled with the colors (a left-to-right gradient when there are several), rounded corners.
     */
    public static GradientDrawable createRoundedDrawable(int[] colors, int radius) {
        GradientDrawable drawable = fill(colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createGradientDrawable(int[] colors, float[] cornerRadii) {
        GradientDrawable drawable = fill(colors);
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

    private static GradientDrawable fill(int[] colors) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setColors(colors);
        }
        return drawable;
    }
}
