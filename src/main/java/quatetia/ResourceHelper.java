package quatetia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers that find layouts and views by resource name.
 */
public class ResourceHelper {

    public static View inflate(LayoutInflater inflater, String layoutName) {
        return inflater.inflate(ResourceUtil.getLayoutId(inflater.getContext(), layoutName), null);
    }

    /**
     * The view with that id name under root, or null when the layout has none.
     */
    public static <T extends View> T findView(View root, String idName) {
        int id = ResourceUtil.getId(root.getContext(), idName);
        return id == 0 ? null : root.findViewById(id);
    }

    public static void clearViews(ViewGroup container) {
        container.removeAllViews();
    }

    /**
     * Adds the view, first taking it from any parent it still has.
     */
    public static void addView(ViewGroup container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    /**
     * Corner radii for one end of a vertical stack: the top corners round by top, the bottom
     * corners by bottom (a header rounds on top, the body under it at the bottom).
     */
    public static float[] getCornerRadii(int top, int bottom) {
        return new float[]{top, top, top, top, bottom, bottom, bottom, bottom};
    }
}
