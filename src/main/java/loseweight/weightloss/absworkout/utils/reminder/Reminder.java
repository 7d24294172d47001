/*
 * Holds one reminder's clock time, on/off flag, type and seven repeat-day flags, and converts it
 * to and from the JSON object kept in the stored reminders array. toJson writes the same keys that
 * fromJson reads.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminder {

	public Reminder(){

	}
	public Reminder(JSONObject obj){
		fromJson(obj);
	}
	public int hour = -1;

	public int minute = -1;

	/**
	 * Indexed 0 for Sunday through 6 for Saturday, matching how ReminderManager maps
	 * Calendar.DAY_OF_WEEK onto it.
	 */
	public boolean[] repeatDays = new boolean[7];
	public boolean selected;//是否选中

	public int type = 0;

	public void fromJson(JSONObject obj){
		if(obj != null){
			try{
				// optInt falls back to 0 for a missing key, so an object without hour or minute
				// reads as 0, not the -1 default.
				hour = obj.optInt("hour");
				minute = obj.optInt("minute");
				selected = obj.optBoolean("isSelected");
				if (obj.has("type")) {
					type = obj.optInt("type");
				}

				JSONArray repeatAry = obj.optJSONArray("repeat");
				if(repeatAry != null){
					for(int k = 0;k < repeatAry.length();k++){
						repeatDays[k] = repeatAry.getBoolean(k);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("hour", hour);
			obj.put("minute", minute);
			obj.put("isSelected", selected);
			obj.put("type", type);

			JSONArray repeatAry = new JSONArray();
			for (boolean k : repeatDays) {
				repeatAry.put(k);
			}
			obj.put("repeat", repeatAry);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
