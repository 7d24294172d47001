package unnamed;

public class AdCardConfig {

    public String title;
    public String description;
    public String link;
    public String text = "";
    /**
     * Sentinel marking type as not set.
     */
    public static int unsetValue = -101;
    public int type = unsetValue;
    public String imageUrl;
    public boolean visible = true;
}
