/*
 * Stores weight entries as one JSON array string under the preference key "data_weight", each
 * object holding date, weight and an optional height. Every read parses the whole array again, and
 * the list results are sorted by date with DateComparator. The two upsert methods rewrite the
 * stored string, either appending a new entry or replacing the entry whose date matches exactly.
 * Parse failures are logged, and they yield partial lists, false or a fallback weight.
 */
package loseweight.weightloss.absworkout.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.PrefsHelper;
import unnamed.WeightRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 体重记录数据存储在磁盘上

 */
public class WeightRecords {


    /**
     * 获取两个日期之间的所有体重历史记录

     */
    public static List<WeightRecord> getRecordsBetween(Context context, long start, long end) {
        // A missing key reads as "[]", so the method returns an empty list.
        List<WeightRecord> result = new ArrayList<>();
        String data = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                long date = object.getLong("date");
                double weight = object.getDouble("weight");
                // Entries without height read as 0 instead of failing the parse.
                double height = 0;
                if (object.has("height")) {
                    height = object.getDouble("height");
                }
                // Both bounds are inclusive: with start 100 and end 200, dates 100, 150 and 200
                // are kept and 201 is not.
                if (date >= start && date <= end) {
                    result.add(new WeightRecord(height, weight, date));
                }
            }
        } catch (Exception e) {
            // A malformed entry ends the loop, but the records read before it are still sorted and
            // returned.
            e.printStackTrace();
        }
        // The stored order follows appends and updates, not dates, so sorting is needed to return
        // the oldest entry first.
        Collections.sort(result, new DateComparator());
        return result;
    }

    //获取所有体重历史记录
    public static List<WeightRecord> getAllRecords(Context context) {
        List<WeightRecord> result = new ArrayList<>();
        String data = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                long date = object.getLong("date");
                double weight = object.getDouble("weight");
                double height = 0;
                if (object.has("height")) {
                    height = object.getDouble("height");
                }
                result.add(new WeightRecord(height, weight, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(result, new DateComparator());
        return result;
    }

    /**
     * Upserts by exact date match; the height written is copied from the last stored entry, not
     * from the entry being replaced.
     */
    public static boolean upsertWeight(Context context, long date, double weight) {
        boolean result = false;
        String data = PrefsHelper.getString(context, "data_weight", "[]");
        List<WeightRecord> result2 = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            // If several entries share the date, the loop keeps the index of the last one, and
            // only that entry is replaced.
            int sameItemIndex = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                long date2 = object.getLong("date");
                double weight2 = object.getDouble("weight");
                double height = 0;
                if (object.has("height")) {
                    height = object.getDouble("height");
                }
                if (date2 == date) {
                    sameItemIndex = i;
                }
                result2.add(new WeightRecord(height, weight2, date2));
            }
            // This is the height of the last element in stored order, or 0 when nothing is stored.
            // It is read before any removal, so updating the last entry keeps that entry's own
            // height.
            double lastHeight = 0;
            if (result2.size() > 0) {
                lastHeight = result2.get(result2.size() - 1).height;
            }
            // For a new date, the new entry is appended to the parsed array and the other entries
            // stay untouched.
            if (sameItemIndex == -1) {//不需要更新
                jsonArray.put(new JSONObject().put("date", date).put("weight", weight).put("height", lastHeight));
            } else {//更新项目
                // Example: stored [d1 h170, d2 h165] and the update is for d1. lastHeight is 165,
                // so the list becomes [d2 h165, d1 h165], and the array is rebuilt from it with d1
                // last.
                result2.remove(sameItemIndex);
                result2.add(new WeightRecord(lastHeight, weight, date));
                jsonArray = new JSONArray();
                for (WeightRecord item : result2) {
                    jsonArray.put(new JSONObject().put("date", item.date).put("weight", item.weight).put("height", item.height));
                }
            }
            PrefsHelper.setString(context, "data_weight", jsonArray.toString());
            // Returns true only after the write. Any exception before the write returns false and
            // leaves the stored string as it was.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Follows the same upsert path as upsertWeight, but it stores the given height instead of
     * copying one from the last entry.
     */
    public static boolean upsertWeightAndHeight(Context context, long date, double weight, double height) {
        boolean result = false;
        String data = PrefsHelper.getString(context, "data_weight", "[]");
        List<WeightRecord> result2 = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            int sameItemIndex = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                long date2 = object.getLong("date");
                double weight2 = object.getDouble("weight");
                double height2 = 0;
                if (object.has("height")) {
                    height2 = object.getDouble("height");
                }

                if (date2 == date) {
                    sameItemIndex = i;
                }
                result2.add(new WeightRecord(height2, weight2, date2));
            }
            if (sameItemIndex == -1) {//不需要更新
                jsonArray.put(new JSONObject().put("date", date).put("weight", weight).put("height", height));
            } else {//更新项目
                result2.remove(sameItemIndex);
                // The replaced entry moves to the end of the stored order.
                result2.add(new WeightRecord(height, weight, date));
                jsonArray = new JSONArray();
                for (WeightRecord item : result2) {
                    jsonArray.put(new JSONObject().put("date", item.date).put("weight", item.weight).put("height", item.height));
                }
            }
            PrefsHelper.setString(context, "data_weight", jsonArray.toString());

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //获取最近一次的体重记录

    public static double getLatestWeight(Context context) {
        // Relies on getAllRecords sorting ascending, so the last element has the latest date; with
        // no records the result is 0.
        List<WeightRecord> records = getAllRecords(context);
        try {
            if (records.size() > 0) {
                return records.get(records.size() - 1).weight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    //根据日期来获取相应的体重数据。如果没有返回默认的体重数据

    public static double getWeightOnDate(Context context, long date) {
        // Scans the stored order and returns the weight of the first exact date match; no match or
        // a parse error falls back to PrefsHelper.getLastInputWeight.
        String data = PrefsHelper.getString(context, "data_weight", "[]");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                long date2 = object.getLong("date");

                double weight = object.getDouble("weight");
                if (date == date2) {
                    return weight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PrefsHelper.getLastInputWeight(context);
    }


    /**
     * 应用程序中的日期比较器
     */
    static class DateComparator implements Comparator {

        /**
         * Raw Comparator: elements that are not WeightRecord throw ClassCastException on the cast.
         */
        public int compare(Object arg0, Object arg1) {
            return compareDates((WeightRecord) arg0, (WeightRecord) arg1);
        }

        /**
         * Returns 1, -1 or 0 from a direct comparison of the long dates, so an ascending sort puts
         * the oldest date first.
         */
        public int compareDates(WeightRecord d1, WeightRecord d2) {
            if (d1.date > d2.date) {
                return 1;
            } else if (d1.date < d2.date) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
