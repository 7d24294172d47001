/*
 * Reads two feature switches from the JSON string returned by the inherited readConfig. Each
 * switch has its own default: a missing key, an empty config or a parse error leaves
 * text-to-speech on and the rating prompt off.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ExtraConfig extends AdConfigStore {

    /**
     * Returns false only when tts_1 is present and equals 1; any other value keeps speech enabled.
     */
    public static boolean isTtsEnabled(Context context) {
        String data = readConfig(context);
        if (!data.equals("")) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("tts_1")) {
                    int tts_1 = json.getInt("tts_1");
                    if (tts_1 == 1) {
                        return false;
                    }
                }
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
            }
        }
        return true;
    }

    /**
     * True only when show_rate is present and equals 1.
     */
    public static boolean shouldShowRate(Context context) {
        String data = readConfig(context);
        Log.e("--ext data==", data);
        if (!data.equals("")) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("show_rate")) {
                    int showRate = json.getInt("show_rate");
                    return showRate == 1;
                }
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
            }
        }
        return false;
    }

}
