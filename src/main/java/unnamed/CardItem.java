package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class CardItem {
    public String title;
    public String marketUrl;
    public String packageName;
    public String rating = "";
    public String rating2 = "";
    public String imagePath = "";

    public boolean showQuality = true;
    public boolean showArrow = true;
    public GradientDrawable background;

    /**
     * Needs a non-empty title and market URL and a background; the others are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(marketUrl) && (background != null);
    }
}
