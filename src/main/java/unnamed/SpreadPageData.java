package unnamed;

import java.util.List;

public class SpreadPageData {

    /**
     * Disabled with no position (-1) until set.
     */
    public boolean enabled = false;
    public String header = "";
    public String footer = "";
    public boolean showOnce = false;
    public int position = -1;
    public List<CardItem> cardItems;
    public List<ButtonItem> buttonItems;
    public AdCardConfig config;
}
