/*
 * Reads UI style settings from a JSON string, turning colour strings into ints with
 * Color.parseColor. getInstance builds one shared copy from the "ui_style.json" asset and keeps it
 * for later calls. getImmersiveUiFlags supplies full-screen view flags that do not depend on any
 * instance.
 */
package quatetia;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleConfig {

    /**
     * Set by the first call to getInstance and reused after that.
     */
    private static StyleConfig instance;

    private int[] colorPrimaries;

    private int backgroundColor;

    private int textColorPrimary;

    private int textColorSecondary;

    private String logo;

    /**
     * Missing or empty keys leave a colour at 0 and logo null. Malformed JSON is caught and leaves
     * every field not yet set at its default. A colour string that parseColor rejects throws
     * IllegalArgumentException, which is not caught here.
     */
    public StyleConfig(String json) {
        try {
            SdkLog.log("Style config json " + json);
            JSONObject propsObject = new JSONObject(json);

            String primariesStr = propsObject.optString("colorPrimary", "");
            // colorPrimary holds a bracketed list such as ["#FF0000","#00FF00"]. Its first and
            // last characters are dropped, the rest is split on commas, and each entry is trimmed
            // of spaces and quotes. A value of two characters or fewer, such as an empty list,
            // leaves colorPrimaries null.
            if (TextUtils.isEmpty(primariesStr) || primariesStr.length() <= 2) {
                SdkLog.log("Style config json colorPrimariesArray is null");
            } else {
                primariesStr = primariesStr.substring(1, primariesStr.length() - 1);
                String[] colorPrimariesArray =  primariesStr.split(",");
                if (colorPrimariesArray.length < 1) {
                    SdkLog.log("Style config json colorPrimariesArray is less than 1");
                } else {
                    colorPrimaries = new int[colorPrimariesArray.length];
                    for (int i=0; i < colorPrimariesArray.length; i++) {
                        String color = colorPrimariesArray[i];
                        SdkLog.log("Style config json colorPrimariesArray is " + color);
                        color = StringUtils.trimChars(color.trim(), "\"");
                        // Throws on any entry that is not a colour parseColor accepts, so the
                        // whole constructor fails.
                        colorPrimaries[i] = Color.parseColor(color);
                    }
                }
            }

            if (!propsObject.optString("backgroundColor").isEmpty()) {
                backgroundColor = Color.parseColor(propsObject.optString("backgroundColor"));
            }
            if (!propsObject.optString("textColorPrimary").isEmpty()) {
                textColorPrimary = Color.parseColor(propsObject.optString("textColorPrimary"));
            }
            if (!propsObject.optString("textColorSecondary").isEmpty()) {
                textColorSecondary = Color.parseColor(propsObject.optString("textColorSecondary"));
            }
            if (!propsObject.optString("logo").isEmpty()) {
                logo = propsObject.optString("logo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int[] getColorPrimaries() {
        return colorPrimaries;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

    public int getTextColorSecondary() {
        return textColorSecondary;
    }

    /**
     * Only the first call reads the asset. Later calls ignore the context they are given.
     */
    public static StyleConfig getInstance(Context context) {
        if (instance == null) {
            instance = new StyleConfig(AssetUtils.readAsset(context, "ui_style.json"));
        }
        return instance;
    }

    /**
     * Combines flags that hide the status and navigation bars and lay content out under them.
     */
    public static int getImmersiveUiFlags() {
        return View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

}
