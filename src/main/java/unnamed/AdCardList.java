package unnamed;

import java.util.ArrayList;

/**
 * The ordered cards of one placement, with the listener that hears the outcome: an AdListener for
 * full-screen ads, an AdLoadListener for ads that come as a view.
 */
public class AdCardList extends ArrayList<AdCard> {
    private AdListener adListener;
    private AdLoadListener loadListener;

    public AdCardList() {
    }

    public AdCardList(AdListener listener) {
        this.adListener = listener;
    }

    public AdCardList(AdLoadListener listener) {
        this.loadListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public AdLoadListener getLoadListener() {
        return loadListener;
    }
}
