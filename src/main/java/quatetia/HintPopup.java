package quatetia;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The removal zone at the top of the screen, shown while the float icon is dragged. Its arrow
 * shows while the icon is over it; dropping the icon there asks to remove it.
 */
public class HintPopup {

    public final View view;
    private final TextView arrow;

    private HintPopup(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(ResourceUtil.getString(activity, "quatetia_removing_float_icon_hint_text"));
        arrow = new TextView(activity);
        arrow.setTextColor(Color.RED);
        arrow.setText("\u25BC");
        arrow.setVisibility(View.INVISIBLE);
        layout.addView(text);
        layout.addView(arrow);
        view = layout;
    }

    public static HintPopup create(Activity activity) {
        return new HintPopup(activity);
    }

    public void setArrowVisible(boolean visible) {
        arrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True while the icon is over the zone (the arrow shows).
     */
    public boolean isShowing() {
        return arrow.getVisibility() == View.VISIBLE;
    }
}
