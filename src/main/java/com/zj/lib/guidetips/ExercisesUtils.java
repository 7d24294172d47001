/*
 * Loads localized exercise data from assets into a map keyed by exercise id, and exposes maps
 * derived from it. The first getInstance reads support_languages.properties into two static
 * language lists, creates the singleton and calls reload. Later calls reload only when the locale
 * resolved by getLocale differs from the cached currentLocale. reload stores the asset manager and
 * the locale, then calls parseExercises, which gets the JSON through GuideTipsLibrary.getAllJson
 * and reports progress events through AnalyticsHelper.
 */
package com.zj.lib.guidetips;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesUtils {

    /**
     * The id is read when AnalyticsHelper first builds its tracker, and that happens during the
     * first parse. Set it before the first getInstance call.
     */
    public static void setTrackingId(String trackingId) {
        AnalyticsHelper.setTrackingId(trackingId);
    }

    public AssetManager assets;
    /**
     * Replaced as a whole by each reload rather than changed in place.
     */
    public Map<Integer, ExerciseVo> exercises = new HashMap<Integer, ExerciseVo>();
    private static ExercisesUtils instance;

    public String currentLocale = "";
    /**
     * Filled only during the first getInstance; holds codes without an underscore, such as "en".
     */
    public static List<String> supportLanguages = new ArrayList<>();
    /**
     * Holds codes that contain an underscore, such as "pt_BR".
     */
    public static List<String> regionalLanguages = new ArrayList<>();

    public static ExercisesUtils getInstance(Context ctx) {
        if (instance == null) {
            try {
                Properties properties = new Properties();
                InputStream in = null;
                // If the file is missing or cannot be read, the error is printed and properties
                // stays empty. Both lists then end up empty, and getLocale returns "en".
                try{
                    in = ctx.getAssets().open("support_languages.properties");
                    properties.load(in);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                String languages = "";
                if (properties.containsKey("languages")) {
                    languages = properties.getProperty("languages");
                }
                String[] langs = null;
                // The value is split only when it contains "@". "en@de@pt_BR" gives
                // supportLanguages [en, de] and regionalLanguages [pt_BR], while a lone "en" with
                // no separator adds no language at all.
                if (languages != null && languages.contains("@")) {
                    langs = languages.split("@");
                }
                supportLanguages.clear();
                regionalLanguages.clear();
                if (langs != null) {
                    int len = langs.length;
                    for (int i = 0; i < len; i++) {
                        String lang = langs[i];
                        if (lang != null) {
                            if (lang.contains("_")) {
                                regionalLanguages.add(lang);
                            } else {
                                supportLanguages.add(lang);
                            }
                        }
                    }
                }
                for (String item : regionalLanguages) {
                    Log.e("--support1=", item);
                }
                for (String item : supportLanguages) {
                    Log.e("--support=", item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            // The instance is created even when loading the languages failed.
            instance = new ExercisesUtils();

            // exercises starts as an empty HashMap, so reload always runs when the instance is
            // first created.
            if (instance.exercises == null || instance.exercises.size() == 0) {
                instance.reload(ctx);
            }
        } else {
            // For example, if the cached locale is "de" and the device now resolves to "fr", the
            // two differ and the data is parsed again in French.
            String currentLocale = getLocale(ctx);
            if (!TextUtils.equals(currentLocale, instance.currentLocale)) {
                instance.reload(ctx);
            }
        }
        return instance;
    }

    /**
     * Writes through the static instance. The order matters: parseExercises reads the assets field
     * and is passed the locale that was just stored.
     */
    private void reload(Context ctx) {
        instance.assets = ctx.getAssets();
        instance.currentLocale = getLocale(ctx);
        instance.exercises = instance.parseExercises(ctx, currentLocale);
    }

    /**
     * Returns an empty map when the JSON is empty. On a JSONException it returns the entries
     * parsed before the failing one.
     */
    public Map<Integer, ExerciseVo> parseExercises(Context ctx, String localeString) {
        Map<Integer, ExerciseVo> result = new HashMap<>();

        // Sends a start event here, then a success event after the loop or a failure event on an
        // empty or broken input.
        AnalyticsHelper.logEvent(ctx, "SO解析", "开始解析", "");
        String jsonAll = getAllJson(assets, localeString);
        if(!TextUtils.isEmpty(jsonAll))
        {
            try {
                JSONArray jsonArray = new JSONArray(jsonAll);
                for(int i = 0; i < jsonArray.length(); i++){
                    ExerciseVo exerciseVo = new ExerciseVo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every key read below is required. A missing key throws a JSONException,
                    // which skips this entry and all later ones.
                    int exerciseId = jsonObject.getInt("id");
                    String name = jsonObject.getString("name");
                    String unit = jsonObject.getString("unit");
                    String videoUrl = jsonObject.getString("videoUrl");
                    String introduce = jsonObject.getString("introduce");
                    String imagePath = jsonObject.getString("imagePath");

                    boolean alternation = jsonObject.getBoolean("alternation");
                    int speed = jsonObject.getInt("speed");

                    if(speed == 0)
                    {
                        speed = 1000;
                    }

                    JSONArray tipsArray = jsonObject.getJSONArray("tips");


                    List<GuideTip> tips = parseTips(tipsArray);

                    exerciseVo.exerciseId = exerciseId;
                    exerciseVo.unit = unit;
                    // Only the name and the introduction are unescaped; the unit, video URL and
                    // image path are stored as they are.
                    exerciseVo.exerciseName = unescapeText(name);
                    exerciseVo.videoUrl = videoUrl;
                    exerciseVo.introduce = unescapeText(introduce);
                    exerciseVo.imagePath = imagePath;
                    exerciseVo.alternation = alternation;
                    exerciseVo.speed = speed;
                    exerciseVo.coachTips = tips;

                    // If two entries share an id, the later one replaces the earlier.
                    result.put(exerciseId, exerciseVo);
                }
                AnalyticsHelper.logEvent(ctx, "SO解析", "解析成功", "");
            } catch (JSONException e) {
                e.printStackTrace();
                AnalyticsHelper.logEvent(ctx, "SO解析", "解析失败", "");
            }

        }else
        {
            AnalyticsHelper.logEvent(ctx, "SO解析", "解析失败", "");
        }
        return result;
    }

    /**
     * Turns literal backslash sequences into real characters: backslash-n becomes a newline, and
     * backslash before ', ’ or " drops the backslash. For example, "Step 1\nStep 2" written with a
     * literal backslash becomes two lines. A null input returns an empty string.
     */
    private static String unescapeText(String text)
    {
        String result = "";
        if(text != null)
        {
            result = text.replace("\\n", "\n");
            result = result.replace("\\\'", "\'");
            result = result.replace("\\’", "’");
            result = result.replace("\\\"", "\"");

        }
        return result;
    }

    /**
     * The exception is caught here, so a bad tip only cuts the tip list short, keeping the tips
     * parsed so far, and does not abort the exercise.
     */
    private static List<GuideTip> parseTips(JSONArray array)
    {
        List<GuideTip> tipList = new ArrayList<>();
        try {
            for(int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                int type = jsonObject.getInt("type");
                String tip = jsonObject.getString("text");

                if(tip != null) tip = unescapeText(tip);

                tipList.add(new GuideTip(type, tip));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tipList;
    }

    public static String getAllJson(AssetManager assetManager, String key) {
        return GuideTipsLibrary.getAllJson(assetManager, key);
    }

    /**
     * Every key comes from exercises itself, so vo is never null here.
     */
    public Map<Integer, String> getExerciseNames() {
        Map<Integer, String> result = new HashMap<Integer, String>();
        for (Integer key : exercises.keySet()) {
            ExerciseVo vo = exercises.get(key);
            String name = vo.exerciseName;

            if(name != null) name = unescapeText(name);
            result.put(key, name);
        }
        return result;
    }

    /**
     * Each exercise's introduction text.
     */
    public Map<Integer, String> getTipsMap() {
        Map<Integer, String> result = new HashMap<Integer, String>();
        for (Integer key : exercises.keySet()) {
            result.put(key, exercises.get(key).introduce);
        }
        return result;
    }

    /**
     * Includes only exercises with at least one tip. The lists are the same objects held by the
     * ExerciseVo entries, so changes made through this map show up in them.
     */
    public Map<Integer, List<GuideTip>> getExerciseTips() {
        Map<Integer, List<GuideTip>> result = new HashMap<Integer, List<GuideTip>>();
        for (Integer key : exercises.keySet()) {
            List<GuideTip> tips = exercises.get(key).coachTips;
            if (tips != null && tips.size() > 0) {
                result.put(key, tips);
            }
        }
        return result;
    }

    /**
     * A regional match overrides a bare language. On a device set to de_AT, "de_AT" is returned if
     * it is listed; otherwise "de" if that is listed; otherwise "en". Before the first getInstance
     * both lists are empty, so the result is "en".
     */
    public static String getLocale(Context ctx) {
        String language = ctx.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        String country = ctx.getResources().getConfiguration().locale.getCountry().toUpperCase();
        String localeString = "en";
        if (supportLanguages.contains(language)) {
            localeString = language;
        }
        if (regionalLanguages.contains(language + "_" + country)) {
            localeString = language + "_" + country;
        }
        return localeString;
    }

    public Map<Integer, String> getExerciseVideos() {
        Map<Integer, String> result = new HashMap<Integer, String>();
        for (Integer key : exercises.keySet()) {
            ExerciseVo vo = exercises.get(key);
            // A null or empty URL is reported as an empty string.
            result.put(key, !TextUtils.isEmpty(vo.videoUrl) ? vo.videoUrl : "");
        }
        return result;
    }
}
