/*
 * Saves a small configuration (an id string, an ad flag and two Class references) in a private
 * SharedPreferences file and reads it back. Classes are stored by their fully qualified name and
 * resolved again with Class.forName on load.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class AppConfig2 implements Serializable {

    public String gaId;

    public boolean showAd;
    public Class beginClass;
    public Class resultClass;

    /**
     * Fills every field from stored preferences; the no-argument constructor leaves the Java
     * defaults.
     */
    public AppConfig2(Context context) {
        load(context);
    }

    public AppConfig2() {

    }

    /**
     * Each key goes through its own editor and apply(), so the four writes are queued one by one
     * rather than as one batch.
     */
    public void save(Context context) {
        getPrefs(context).edit().putString("gaId", gaId).apply();
        getPrefs(context).edit().putBoolean("showAd", false).apply();
        getPrefs(context).edit().putString("beginClass", classToName(beginClass)).apply();
        getPrefs(context).edit().putString("resultClass", classToName(resultClass)).apply();
    }

    public void load(Context context) {
        gaId = getPrefs(context).getString("gaId", "");
        showAd = getPrefs(context).getBoolean("showAd", false);
        beginClass = nameToClass(getPrefs(context).getString("beginClass", ""));
        resultClass = nameToClass(getPrefs(context).getString("resultClass", ""));
    }

    private synchronized static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit_instance", Context.MODE_PRIVATE);
    }

    /**
     * A null class is stored as an empty name.
     */
    private String classToName(Class c) {
        String name = "";
        if (c != null) {
            name = c.getName();
        }
        return name;
    }

    /**
     * A name that cannot be resolved prints a stack trace and yields null, so load can leave
     * beginClass or resultClass null.
     */
    private Class nameToClass(String name) {
        Class c = null;
        try {
            c = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

}
