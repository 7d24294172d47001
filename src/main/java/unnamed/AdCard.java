package unnamed;

/**
 * One entry of an ad waterfall: the adapter class that loads it, the tag the remote config names
 * it by ("h", "r" or "n") and its request.
 */
public class AdCard {
    private final String className;
    private final String tag;
    private final AdRequest request;

    public AdCard(String className, String tag, AdRequest request) {
        this.className = className;
        this.tag = tag;
        this.request = request;
    }

    public String getClassName() {
        return className;
    }

    public String getTag() {
        return tag;
    }

    public AdRequest getRequest() {
        return request;
    }
}
