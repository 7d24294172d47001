package unnamed;

/**
 * Process-wide ad settings, set once by the Application.
 */
public class AdManager {
    private static AdManager instance;
    private AdType type = AdType.FULL;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setType(AdType type) {
        this.type = type;
    }
}
