/*
 * Loads the weight log stored under the data_weight preference as a JSON array of objects with
 * date and weight fields. It turns the log into (date, weight) pairs sorted by date, and
 * latestWeight reads the newest value from that list.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.cylalor.thirtydaylib.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeightHistory {

    /**
     * Sorts pairs by ascending date. Equal dates compare as 0.
     */
    static class DateComparator implements Comparator {

        /**
         * Long.compare avoids the overflow that a subtraction cast to int could cause for
         * far-apart dates.
         */
        public int compareByDate(Pair<Long, Double> pair1, Pair<Long, Double> pair2) {
            return Long.compare(pair1.first, pair2.first);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByDate((Pair<Long, Double>) lhs, (Pair<Long, Double>) rhs);
        }

    }

    public static List<Pair<Long, Double>> loadWeightHistory(Context context) {
        List<Pair<Long, Double>> result = new ArrayList<>();
        String data = AppPrefs.getString2(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                long date = object.getLong("date");
                double weight = object.getDouble("weight");
                result.add(new Pair<>(date, weight));
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one malformed entry ends parsing; earlier entries
            // are kept and still sorted.
            e.printStackTrace();
        }
        // Collections.sort is stable, so entries with the same date keep their stored order.
        Collections.sort(result, new DateComparator());
        return result;
    }

    public static double latestWeight(Context context) {
        List<Pair<Long, Double>> weights = loadWeightHistory(context);
        try {
            if (weights.size() > 0) {
                // After the ascending sort the last pair holds the latest date; an empty log falls
                // through to 0.
                return weights.get(weights.size() - 1).second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
