/*
 * Plain data holder for one ad card: title, package, market link, image path, text width, body
 * text and an arrow flag.
 */
package unnamed;

public class AdCardConfig {

    public String title;
    public String packageName;
    public String marketUrl;
    public String imagePath = "";
    /**
     * Sentinel marking textWidth as not set.
     */
    public static int unsetValue = -101;
    public int textWidth = unsetValue;
    public String content;
    public boolean showArrow = true;
}
