package quatetia;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The short notice shown beside the float icon when a message comes in.
 */
public class MessageBubble {

    public final TextView view;

    private MessageBubble(Activity activity) {
        view = new TextView(activity);
        int padding = DensityUtil.dp(activity, 8.0f);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.argb(200, 0, 0, 0));
        view.setVisibility(View.GONE);
    }

    public static MessageBubble create(Activity activity) {
        return new MessageBubble(activity);
    }

    public void setText(String text) {
        view.setText(text);
    }

    /**
     * Aligns the text toward the icon: left when the icon is docked left.
     */
    public void setDockedLeft(boolean left) {
        view.setGravity(left ? Gravity.START : Gravity.END);
    }

    /**
     * Hides the bubble and takes it off the screen; a new one is made for the next message.
     */
    public void hide() {
        view.setVisibility(View.GONE);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
