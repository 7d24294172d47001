/*
 * Lazily created shared instance with two public string fields that both start empty; the
 * unsynchronized instance field is public, so it can also be replaced directly.
 */
package unnamed;

public class SharedDataHolder {

    public String firstValue;
    public String secondValue;
    public static SharedDataHolder instance = null;

    public SharedDataHolder() {
        firstValue = "";
        secondValue = "";
    }

    public static SharedDataHolder getInstance() {
        if (instance == null) {
            instance = new SharedDataHolder();
        }
        return instance;
    }
}
