package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class ButtonItem {
    public String title;
    public String marketUrl;
    public String packageName;
    public String imagePath = "";

    public GradientDrawable background;

    /**
     * Same rule as CardItem: title, market URL and background must all be present.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(marketUrl) && (background != null);
    }
}
