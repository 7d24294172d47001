package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper class for SharedPreferences that contains settings like whether to show the BMI or not and what units
 * height and weight should be shown in.
 */
public class SettingsPrefs {
    /**
     * All settings live in the private "SevenMins" preferences file.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SevenMins", Context.MODE_PRIVATE);
    }

    public static boolean isShowBmi(Context context) {
        return getPrefs(context).getBoolean("show_bmi", true);    // Default is to show BMI
    }

    public static void setShowBmi(Context context, boolean showBmi) {
        // apply() writes to disk asynchronously, but a read in the same process right after this
        // sees the new value.
        getPrefs(context).edit().putBoolean("show_bmi", showBmi).apply();
    }

    /**
     * Unit codes are stored as given, with no range check.
     */
    public static void setWeightUnit(Context context, int unit) {
        getPrefs(context).edit().putInt("weight_unit", unit).apply();
    }

    public static void setHeightUnit(Context context, int unit) {
        getPrefs(context).edit().putInt("height_unit", unit).apply();
    }
}
