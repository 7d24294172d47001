/*
 * Loads exercise tips from an asset JSON array for the device locale, falling back to English,
 * into parallel arrays of names and contents. Any failure is printed and swallowed, and the
 * TipsData gathered so far is returned, so callers always get a non-null result.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zj.lib.guidetips.ExercisesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseTipsLoader {

    public static TipsData loadTips(Context context) {
        TipsData tipsData = new TipsData();
        try {
            ExercisesUtils.getInstance(context);
            String language = ExercisesUtils.getLocale(context);
            String json = ExercisesUtils.getAllJson(context.getAssets(), "tips/" + language);

            // An empty or missing locale file falls back to the English tips.
            if (TextUtils.isEmpty(json)) {
                json = ExercisesUtils.getAllJson(context.getAssets(), "tips/en");
            }

            if (!TextUtils.isEmpty(json)) {
                json = unescapeJson(json);
                JSONArray jsonArray = new JSONArray(json);
                // Both arrays are sized to the entry count, so index i holds entry i's name and
                // content, and a key missing from an entry leaves null at that index.
                tipsData.names = new String[jsonArray.length()];
                tipsData.contents = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    if (jsonObj.has("name")) {
                        tipsData.names[i] = jsonObj.getString("name");
                    }
                    if (jsonObj.has("content")) {
                        tipsData.contents[i] = jsonObj.getString("content");
                    }
                }
            }
        } catch (Exception e) {
            // A parse error partway through leaves the arrays partly filled, with nulls after the
            // failing entry.
            e.printStackTrace();
        }
        return tipsData;
    }

    private static String unescapeJson(String json) {
        // Two passes collapse backslashes, so a run of four becomes one and a pair also becomes
        // one.
        return json != null ? json.replace("\\\\", "\\").replace("\\\\", "\\") : "";
    }

    public static class TipsData {
        /**
         * Zero-length defaults give callers empty arrays when nothing was loaded.
         */
        public String[] names = new String[0];
        public String[] contents = new String[0];
    }
}
