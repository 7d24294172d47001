/*
 * Lazily creates one unsynchronized shared instance whose public fields carry the last ad time and
 * the new-user and ad-shown flags.
 */
package unnamed;

public class AdTimeState {

    private static AdTimeState instance = null;
    public long lastAdTime = 0;
    public boolean isNewUser = false;
    public boolean adShown = false;

    public static AdTimeState getInstance() {
        if (instance == null) {
            instance = new AdTimeState();
        }
        return instance;
    }
}
