/*
 * Typed get and set helpers over one private SharedPreferences file, "thirtyDayFit", which other
 * classes share: AppUtils reads "last_sync_time" here and CrashHandler writes its enable_*
 * switches here. The generic accessors are synchronized on the class, but the unit and last-input
 * helpers are not. Writes use apply, so they return before the disk write finishes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private synchronized static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
	}


	public synchronized static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public synchronized static void setInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).apply();
	}

	public synchronized static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public synchronized static void setString(Context context, String key, String str) {
		getPrefs(context).edit().putString(key, str).apply();
	}

	public synchronized static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public synchronized static void setBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Same key space and behaviour as getInt and setInt, so either pair reads what the other
	 * wrote.
	 */
	public synchronized static int getIntPref(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public synchronized static void setIntPref(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).apply();
	}

	/**
	 * getLong unboxes the Long default, so a null defValue throws NullPointerException.
	 */
	public synchronized static  Long getLong(Context mContext, String key, Long defValue){
		return getPrefs(mContext).getLong(key,defValue);
	}

	public synchronized static void setLong(Context mContext,String key, Long value){
		getPrefs(mContext).edit().putLong(key, value).apply();
	}


	public static int getWeightUnit(Context c) {
		return getPrefs(c).getInt("weight_unit", 0);
	}

	public static void setWeightUnit(Context context, int weightUnit) {
		getPrefs(context).edit().putInt("weight_unit", weightUnit).apply();
	}


	public static int getHeightUnit(Context context) {
		// Unlike the weight unit, the height unit defaults to 3 when it has never been set.
		return getPrefs(context).getInt("height_unit",3);
	}

	public static void setHeightUnit(Context context, int unit){
		getPrefs(context).edit().putInt("height_unit", unit).apply();
	}



	public static void setLastInputHeight(Context context, float value){
		getPrefs(context).edit().putFloat("last_input_height", value).apply();
	}

	public static float getLastInputHeight(Context context){
		return getPrefs(context).getFloat("last_input_height", 0f);
	}

	public static void setLastInputWeight(Context context, float value){
		getPrefs(context).edit().putFloat("last_input_weight", value).apply();
	}

	public static float getLastInputWeight(Context context){
		// Returns 143.3 until a weight has been saved.
		return getPrefs(context).getFloat("last_input_weight", 143.3f);
	}

	/**
	 * Removes every key in this file, not only the ones named here, including the sync time and
	 * the CrashHandler switches.
	 */
	public static void clearAll(Context context) {
		getPrefs(context).edit().clear().apply();
	}


}
