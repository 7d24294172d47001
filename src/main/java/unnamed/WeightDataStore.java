/*
 * Stores weight entries as a JSON array of objects with date, weight and optional height under one
 * preference key, and reads them back as WeightRecord lists sorted by date. The save methods
 * reparse the whole array, then either append a new entry or rebuild the array with the matching
 * date's entry replaced. Readers treat a missing key as an empty array, and a parse error stops
 * reading while keeping entries already collected. Dates match only by exact equality, so a save
 * or lookup must pass the same long value to hit an existing entry.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeightDataStore {

    public static List<WeightRecord> getWeightRecords(Context context, long from, long to) {
        List<WeightRecord> list = new ArrayList<>();
        String weightJson = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(weightJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long date = item.getLong("date");
                double weight = item.getDouble("weight");
                // Entries without a height read as 0.
                double height = 0;
                if (item.has("height")) {
                    height = item.getDouble("height");
                }
                // The range is inclusive: an entry dated exactly from or to is kept.
                if (date < from || date > to) {
                    continue;
                }
                list.add(new WeightRecord(height, weight, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored order follows the saves, not the dates, so the list is sorted ascending here.
        Collections.sort(list, new WeightDateComparator());
        return list;
    }

    public static List<WeightRecord> getAllWeightRecords(Context context) {
        List<WeightRecord> list = new ArrayList<>();
        String weightJson = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(weightJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long date = item.getLong("date");
                double weight = item.getDouble("weight");
                double height = 0;
                if (item.has("height")) {
                    height = item.getDouble("height");
                }
                list.add(new WeightRecord(height, weight, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(list, new WeightDateComparator());
        return list;
    }

    public static boolean saveWeight(Context context, long date, double weight) {
        String weightJson = PrefsHelper.getString(context, "data_weight", "[]");
        List<WeightRecord> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(weightJson);
            int index = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long date1 = item.getLong("date");
                double weight1 = item.getDouble("weight");
                double height1 = 0;
                if (item.has("height")) {
                    height1 = item.getDouble("height");
                }
                // If several entries share the date, index ends on the last of them.
                if (date1 == date) {
                    index = i;
                }
                list.add(new WeightRecord(height1, weight1, date1));
            }
            double height1 = 0;

            // 有数据的情况
            if (list.size() > 0) {
                // Height is copied from the last entry in stored order, not from the newest date.
                // With no entries it stays 0.
                height1 = list.get(list.size() - 1).height;
            }

            if (index == -1) {
                // 如果不存在
                array.put(new JSONObject().put("date", date).put("weight", weight).put("height", height1));
            } else {
                // For an existing date, the old entry is removed and the new one appended, so it
                // moves to the end. For example, [A, B, C] with B's date becomes [A, C, B'], and
                // B' takes C's height.
                list.remove(index);
                list.add(new WeightRecord(height1, weight, date));
                array = new JSONArray();
                for (WeightRecord r : list) {
                    array.put(new JSONObject().put("date", r.date).put("weight", r.weight).put("height",
                            r.height));
                }
            }
            // Any JSON error skips this write and returns false.
            PrefsHelper.setString(context, "data_weight", array.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Works like saveWeight, but stores the given height instead of copying the last entry's
     * height.
     */
    public static boolean saveWeightWithHeight(Context context, long date, double weight, double height) {
        String weightJson = PrefsHelper.getString(context, "data_weight", "[]");
        List<WeightRecord> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(weightJson);
            int index = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long date1 = item.getLong("date");
                double weight1 = item.getDouble("weight");
                double height1 = 0;
                if (item.has("height")) {
                    height1 = item.getDouble("height");
                }
                if (date1 == date) {
                    index = i;
                }
                list.add(new WeightRecord(height1, weight1, date1));
            }
            if (index == -1) {
                // 如果不存在
                array.put(new JSONObject().put("date", date).put("weight", weight).put("height", height));
            } else {
                list.remove(index);
                list.add(new WeightRecord(height, weight, date));
                array = new JSONArray();
                for (WeightRecord r : list) {
                    array.put(new JSONObject().put("date", r.date).put("weight", r.weight).put("height",
                            r.height));
                }
            }
            PrefsHelper.setString(context, "data_weight", array.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static double getLatestWeight(Context context) {
        List<WeightRecord> list = getAllWeightRecords(context);
        try {
            if (list.size() > 0) {
                // The last entry after the date sort, so the newest weight. Returns 0 when nothing
                // is stored.
                return list.get(list.size() - 1).weight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static double getWeightForDate(Context context, long date) {

        String weightJson = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(weightJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long date1 = item.getLong("date");
                double weight1 = item.getDouble("weight");

                // Returns the first entry whose date equals the argument exactly.
                if (date == date1) {
                    return weight1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When there is no match or the data fails to parse, falls back to PrefsHelper's last
        // input weight.
        return PrefsHelper.getLastInputWeight(context);
    }

    /**
     * Raw Comparator that orders WeightRecords ascending by date. Equal dates compare as 0 and
     * keep their relative order, since Collections.sort is stable.
     */
    static class WeightDateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDate((WeightRecord) o1, (WeightRecord) o2);
        }

        public int compareByDate(WeightRecord w1, WeightRecord w2) {
            if (w1.date > w2.date) {
                return 1;
            } else if (w1.date < w2.date) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
