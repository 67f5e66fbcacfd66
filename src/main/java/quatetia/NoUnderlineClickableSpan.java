/*
 * Base for clickable spans that keep the usual link drawing but never underline.
 */
package quatetia;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // Must follow super, which turns underlining on.
        ds.setUnderlineText(false);
    }
}
