package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class CardItem {
    public String title;
    public String subtitle;
    public String action;
    public String detail = "";
    public String extra = "";
    public String badge = "";

    public boolean clickable = true;
    public boolean visible = true;
    public GradientDrawable background;

    /**
     * Needs a non-empty title and subtitle and a background; action and extra are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle) && (background != null);
    }
}
