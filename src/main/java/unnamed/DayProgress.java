package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's progress in a plan level, stored in the "exercise_progress" JSON list under the key
 * "level-day".
 */
public class DayProgress {
    public int level;
    public int day;
    public int progress;

    public DayProgress(int level, int day, int progress) {
        this.level = level;
        this.day = day;
        this.progress = progress;
    }

    public DayProgress(String level, String day, int progress) {
        this(Integer.parseInt(level), Integer.parseInt(day), progress);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
            json.put("day", day);
            json.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
