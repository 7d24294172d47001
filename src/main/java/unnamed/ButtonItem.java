package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class ButtonItem {
    public String title;
    public String subtitle;
    public String action;
    public String extra = "";

    public GradientDrawable background;

    /**
     * Same rule as CardItem: title, subtitle and background must all be present.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle) && (background != null);
    }
}
