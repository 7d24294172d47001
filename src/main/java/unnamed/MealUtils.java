/*
 * Formats ingredient amounts as whole or mixed numbers with Unicode fraction glyphs, and picks
 * singular or plural unit text. It also keeps several values in shared preferences through
 * PrefsUtils. The shopping store is a JSON tree: loadShopData reads it, and saveFraction and
 * removeEntry change it in memory. hasCheckedEntry and countChecked read it, and saveShopData or
 * saveShopDataSync write it back, so a save must follow any change. saveFraction merges amounts
 * with addFractions and gcd. The arrow-state map, a 1–7 day counter and its timestamp each sit
 * under their own key, and two more helpers build two-color gradients and send a fake tap to a
 * view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealUtils {

    /**
     * Preference keys for the arrow-state map, the shop JSON tree, the 1–7 day counter and the
     * time that counter last changed.
     */
    private static final String SP_KEY_ARROW_CACHE = "meal_arrow_one";
    private static final String SP_KEY_SHOP_CACHE = "meal_shop_one";
    private static final String SP_KEY_ONE_TODAY_DAY = "meal_today_one";
    private static final String SP_KEY_TIME_ONE_TIMESTAMP = "meal_time_one";
    /**
     * Appended to a suffix to form the marker key inside a shop item, e.g. suffix "a" gives
     * "akey"; markers are stored with an empty-string value and only their presence matters.
     */
    private static final String EXTR_KEY = "key";

    /**
     * Serializable holder for one recipe; both lists start empty rather than null.
     */
    public static class Recipe implements Serializable {
        public String  name;
        public String  description;  //描述
        public List<Fraction>  ingredients = new ArrayList<>(); //原料
        public List<String> steps = new ArrayList<>();  //步骤
        public int     cookTime;  //时间
        public int     difficulty;//难度
        public int     servings;//份量
        public String  imageUrl;   //首图路径
        public String  videoUrl;   //视频路径
        public String  category;   //类型
    }

    /**
     * Ingredient amount kept as numerator over denominator so that addFractions can sum amounts
     * exactly; checked starts false.
     */
    public static class Fraction implements Serializable{
        public String  name;
        public int     numerator;  //分子
        public int     denominator;//分母
        public String  remark;   //说明
        public String  unit;     //单位
        public boolean checked = false;
    }

    /**
     * True for null or for any text containing the "##" marker, the same marker pluralize cuts at.
     */
    public static boolean isPlaceholder(String str){
        return str == null || str.indexOf("##") >= 0;
    }

    /**
     * 格式化recipe的Count值
     */
    public static String formatCountText(String info, int num, int count){
        String  text = "";
        if(info != null){
            try {
                // Picks the unit wording first, then fills a "%s1" slot with the amount formatted
                // as num over count * 5. E.g. info "%s1 cup||%s1 cups" with num 3 and count 2
                // selects "%s1 cups" since 3 > 2. The slot then gets formatFraction(3, 10, true),
                // which rounds 0.3 up to the one-third glyph.
                text = pluralize(info, num, count);
                if(text.indexOf("%s1") >= 0){
                    text = text.replace("%s1", formatFraction(num, count * 5, true));
                }
            } catch (Exception e) {
                // Any exception is logged and the result falls back to an empty string.
                e.printStackTrace();
                text = "";
            }
        }
        return text;
    }

    /**
     * A text with "##" is cut before the marker ("pinch##" gives "pinch") whatever the amounts.
     * Otherwise, when both values are non-zero, a plain word gets "s" when num > count ("egg" with
     * 3, 2 gives "eggs"). An "a||b" text gives b when plural and a when singular, and a when there
     * is no second part. A zero num or count returns the text unchanged, bars included.
     */
    private static String pluralize(String text, int num, int count){
        int position = text.indexOf("##");
        if(position >= 0){      //ignore plural ##
            text = text.substring(0, position);
        }else if(num != 0 && count != 0){
            boolean plural = num > count;

            if(text.indexOf("||") < 0){ //plural
                text += (plural ? "s" : "");
            }else{
                String[] texts = text.split("\\|\\|");
                if(texts != null){
                    text = plural && texts.length > 1 ? texts[1] : texts[0];
                }
            }
        }
        return text;
    }

    /**
     * Turns num/count into a whole number, a mixed number or a bare fraction, and returns "" if
     * either value is zero. With space true, the fractional part is rounded by approximateFraction
     * and no trailing space is added. With space false, the exact fraction goes through
     * fractionSymbol and one space is appended. E.g. (3, 2, false): part 1, remainder 1, giving "1
     * " + the half glyph + " ".
     */
    public static String formatFraction(int num, int count, boolean space){
        String text = "";
        if(num != 0 && count != 0){
            String symbol = space ? "" : " ";
            // Integer division truncates toward zero, so part is 0 for proper fractions and
            // negative only when the signs differ and |num| >= |count|.
            int part = num / count;
            if(num == count){
                text = part + symbol;
            }else{
                if(part == 0){
                    text = (space ? approximateFraction(num, count)
                            : fractionSymbol(num, count)) + symbol;
                }else if(part > 0){
                    int redundant = num - count * part;
                    if(redundant == 0){
                        text = part + symbol;
                    }else{
                        if(space){
                            text = approximateFraction(redundant, count);
                            if(!TextUtils.isEmpty(text)){
                                // A remainder near a whole unit rounds to "1" and rolls into the
                                // whole part. E.g. (19, 10, true) has remainder 9, 0.9 becomes
                                // "1", and the result is "2".
                                if(TextUtils.equals(text, "1")){
                                    part++;
                                    text = part + symbol;
                                }else{
                                    text = part + " " + text +  symbol;
                                }
                            }else{
                                text = part + symbol;
                            }
                        }else{
                            text = part + " " + fractionSymbol(redundant,count) +  symbol;
                        }
                    }
                }else{
                    // Negative whole part falls back to plain "num/count", e.g. (-3, 2, false)
                    // gives "-3/2 ".
                    text = num + "/" + count +  symbol;
                }
            }
        }
        return text;
    }

    /**
     * Strips one trailing "0" or "." per recursion until neither ends the string: "2.50" gives
     * "2.5", and "3.00" goes "3.0", "3.", "3". Strings without a dot are untouched, so "100" stays
     * whole. A null argument throws inside the try, and null is returned.
     */
    public static String trimTrailingZeros(String time){
        try {
            if(time.indexOf(".") >= 0){
                String end = time.substring(time.length() - 1);
                if(TextUtils.equals(end, "0") || TextUtils.equals(end, ".")){
                    time = time.substring(0, time.length() - 1);
                    time = trimTrailingZeros(time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Rounds num/count up to the next of 1/4, 1/3, 1/2, 2/3 or 3/4, returning that glyph. A ratio
     * above 0.75, or one that is not positive, gives "1". E.g. 3/10 = 0.3 falls in (0.25, 0.3333]
     * and gives the one-third glyph, while 4/5 = 0.8 gives "1".
     */
    private static String approximateFraction(int num, int count){
        String text = "";
        if(num != 0 && count != 0){
            float proportion = (float )num / count;
            if( proportion > 0f && proportion <= 0.25f){        //1/4
                text = fractionSymbol(1, 4);
            }else if(proportion > 0.25f && proportion <= 0.3333){    //1/3
                text = fractionSymbol(1, 3);
            }else if(proportion > 0.3333 && proportion <= 0.5f){     //1/2
                text = fractionSymbol(1, 2);
            }else if(proportion > 0.5f && proportion <= 0.6666){     //2/3
                text = fractionSymbol(2, 3);
            }else if(proportion > 0.6666 && proportion <= 0.75f){     //3/4
                text = fractionSymbol(3, 4);
            }else{
                text = "1";
            }
        }
        return text;
    }

    private static String fractionSymbol(int num, int count){
        // Covers the fifteen pairs that have a single Unicode vulgar-fraction character; any other
        // pair, including unreduced ones such as 2/4, comes back as plain "num/count".
        if (num == 1 && count == 2) {
            return "\u00BD";
        } else if (num == 1 && count == 3) {
            return "\u2153";
        } else if (num == 2 && count == 3) {
            return "\u2154";
        } else if (num == 1 && count == 4) {
            return "\u00BC";
        } else if (num == 3 && count == 4) {
            return "\u00BE";
        } else if (num == 1 && count == 5) {
            return "\u2155";
        } else if (num == 2 && count == 5) {
            return "\u2156";
        } else if (num == 3 && count == 5) {
            return "\u2157";
        } else if (num == 4 && count == 5) {
            return "\u2158";
        } else if (num == 1 && count == 6) {
            return "\u2159";
        } else if (num == 5 && count == 6) {
            return "\u215A";
        } else if (num == 1 && count == 8) {
            return "\u215B";
        } else if (num == 3 && count == 8) {
            return "\u215C";
        } else if (num == 5 && count == 8) {
            return "\u215D";
        } else if (num == 7 && count == 8) {
            return "\u215E";
        }
        return num + "/" + count;
    }

    //<start>箭头状态用SP存取
    public static void saveArrowMap(Context context, Map<String, Boolean> map){
        // Saved as a JSON array of {"clazz": key, "value": flag} objects; each call replaces the
        // whole saved map.
        JSONArray array = new JSONArray();
        JSONObject obj = null;
        try {
            for(Map.Entry<String, Boolean> data : map.entrySet()){
                obj = new JSONObject();
                obj.put("clazz", data.getKey());
                obj.put("value", data.getValue());
                array.put(obj);
            }
            PrefsUtils.putString(context, SP_KEY_ARROW_CACHE, array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Boolean> loadArrowMap(Context context){
        // Returns an empty map when nothing is saved; if parsing fails part-way, the entries read
        // before the failure are kept.
        String cache = PrefsUtils.getString(context, SP_KEY_ARROW_CACHE, "");
        Map<String, Boolean> map = new HashMap<>();
        if(!TextUtils.isEmpty(cache)){
            try {
                JSONArray array = new JSONArray(cache);
                for(int i = 0; i < array.length(); i++){
                    JSONObject obj = array.getJSONObject(i);
                    map.put(obj.getString("clazz"), obj.getBoolean("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    //<end>

    /**
     * 查看条目是否带有suffix的记录
     */
    public static boolean hasCheckedEntry(String name, String clazz, String suffix, String key, JSONObject all){
        // True only when all[clazz][key][name] exists and holds the marker suffix + "key" written
        // by saveFraction; the "check" flag is not looked at. A level that is not an object makes
        // it return false.
        boolean check = false;
        if(all != null && all.has(clazz)){
            try {
                JSONObject another = all.getJSONObject(clazz);
                if(another.has(key)){
                    JSONObject item = another.getJSONObject(key);
                    if(item.has(name) && item.getJSONObject(name).has(suffix + EXTR_KEY)){
                        check = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return check;
    }

    /**
     * 清空shop store
     */
    public static void clearShopData(Context context){
        // loadShopData treats the empty string as an empty tree.
        PrefsUtils.putString(context, SP_KEY_SHOP_CACHE, "");
    }

    //<start>shop store use SP
    public static void saveFraction(String name, String clazz, String suffix, String key, Fraction fraction, JSONObject all){
        // The tree is clazz, then key, then name, then an item holding the amount under
        // "denominator" and "molecular" plus one marker per suffix. Missing levels are created on
        // the way down.
        JSONObject obj, another;
        if(all != null && fraction != null){
            try {
                //first-level
                if(all.has(clazz)){
                    obj = all.getJSONObject(clazz);
                }else{
                    obj = new JSONObject();
                    all.put(clazz, obj);
                }
                //second-level
                if(obj.has(key)){
                    another = obj.getJSONObject(key);
                }else{
                    another = new JSONObject();
                    obj.put(key, another);
                }
                //third-level
                if(another.has(name)){
                    //find the same entry for suffix branch.
                    JSONObject same = another.getJSONObject(name);
                    // Each suffix adds its amount once. E.g. an item at 1/2 with suffix "a", given
                    // 1/3 under suffix "b", becomes 5/6 with both markers; repeating suffix "b"
                    // changes nothing.
                    if(!same.has(suffix + EXTR_KEY)){   //add only when this suffix is not recorded yet
                        Fraction another_old = new Fraction();
                        // optInt reads a missing field as 0; an item at 0/0 stays 0/0 because
                        // addFractions returns 0/0 whenever the summed denominator is zero.
                        another_old.denominator = same.optInt("denominator");
                        another_old.numerator = same.optInt("molecular");
                        Fraction newFrac = addFractions(another_old, fraction);
                        same.put("denominator", newFrac.denominator);
                        same.put("molecular", newFrac.numerator);
                        same.put(suffix + EXTR_KEY, "");
                    }
                }else{
                    JSONObject item = new JSONObject();
                    item.put("denominator", fraction.denominator);
                    item.put("molecular", fraction.numerator);
                    item.put(suffix + EXTR_KEY, "");    //extra cache
                    another.put(name, item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the marker for suffix, then prunes upward. The item goes once only amount and "check"
     * fields remain, then an empty key level, then an empty clazz level. The stored amount is left
     * as it is. E.g. an item with markers "akey" and "bkey" survives removing "a" and is deleted
     * on removing "b".
     */
    public static void removeEntry(String name, String clazz, String suffix, String key, JSONObject all){
        JSONObject obj, another, three;
        try {
            //first-level
            if(all != null && all.has(clazz)){
                obj = all.getJSONObject(clazz);
                //second-level
                if(obj.has(key)){
                    another = obj.getJSONObject(key);
                    //third-item
                    if(another.has(name)){
                        three = another.getJSONObject(name);
                        //remove extra key for suffix
                        if(three.has(suffix + EXTR_KEY)){
                            three.remove(suffix + EXTR_KEY);
                        }
                        boolean remain = false; //true if the third level holds a key other than denominator/molecular/check
                        for(Iterator<String> iterator = three.keys(); iterator.hasNext();){
                            String field = iterator.next();
                            if(!TextUtils.equals(field, "denominator")
                                && !TextUtils.equals(field, "molecular")
                                && !TextUtils.equals(field, "check")){
                                    remain = true;
                                    break;
                            }
                        }
                        if(!remain){
                            another.remove(name);
                            if(!another.keys().hasNext()){
                                obj.remove(key);
                                if(!obj.keys().hasNext()){
                                    all.remove(clazz);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject loadShopData(Context context){
        // Never returns null: a missing or unparsable cache gives a new empty object.
        String cache = PrefsUtils.getString(context, SP_KEY_SHOP_CACHE, "");
        JSONObject all = null;
        if(TextUtils.isEmpty(cache)){
            all = new JSONObject();
        }else{
            try {
                all = new JSONObject(cache);
            } catch (JSONException e) {
                e.printStackTrace();
                all = new JSONObject();
            }
        }
        return all;
    }

    /**
     * Walks clazz, then key, then name, counting key groups rather than items. A group with no
     * items adds nothing. Any level that is not a JSON object throws and ends the walk, and the
     * count reached so far is returned.
     */
    public static int countChecked(JSONObject all){
        int count = 0;
        if(all != null){
            try {
                JSONObject another = null;
                JSONObject item = null;
                boolean checked = true;
                for(Iterator<String> iterator = all.keys(); iterator.hasNext();){
                    String clazz = iterator.next();
                    another = all.getJSONObject(clazz);
                    for(Iterator<String> subIte = another.keys(); subIte.hasNext();){
                        String clazz2 = subIte.next();
                        item = another.getJSONObject(clazz2);
                        checked = true;
                        for(Iterator<String> valueIte = item.keys(); valueIte.hasNext();){
                            String value = valueIte.next();
                            JSONObject subItem = item.getJSONObject(value);
                            if(!(subItem.has("check") && subItem.getBoolean("check"))){
                                checked = false;
                            }
                        }
                        //counts groups that still contain an unchecked item
                        if(!checked){
                            count++;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public static void saveShopData(Context context, JSONObject all){
        // Uses the apply-based write, which returns before the disk write; the Sync variant blocks
        // until stored. A null tree throws.
        PrefsUtils.putString(context, SP_KEY_SHOP_CACHE, all.toString());
    }
    public static void saveShopDataSync(Context context, JSONObject all){
        PrefsUtils.putStringSync(context, SP_KEY_SHOP_CACHE, all.toString());
    }

    /**
     * Cross-multiplies, then reduces by gcd: 1/2 + 1/3 gives 5/6, and 1/4 + 1/4 gives 8/16,
     * reduced to 1/2. A zero numerator or denominator in the sum becomes 0/0, and a null argument
     * returns null. Products use int arithmetic and wrap on overflow.
     */
    public static Fraction addFractions(Fraction a, Fraction b){
        Fraction result = null;
        if(a != null && b != null){
            result = new Fraction();
            result.numerator = a.numerator * b.denominator + a.denominator * b.numerator;
            result.denominator = a.denominator * b.denominator;

            if(result.denominator != 0 && result.numerator != 0){
                int gcd = gcd(result.numerator, result.denominator);
                result.numerator /= gcd;
                result.denominator /= gcd;
            }else{
                result.denominator = result.numerator = 0;
            }
        }
        return result;
    }
    //gcd(greatest common divisor.)
    private static int gcd(int a, int b){
        // Euclid's method after swapping so that a holds the smaller value; a zero a would throw
        // on the modulo, so addFractions calls it only with non-zero values. gcd(6, 4): swap to
        // a=4, b=6; 6 % 4 = 2; 4 % 2 = 0; result 2.
        if(a >= b){
            int tmp = a;
            a = b;
            b = tmp;
        }
        int reminder = b % a;
        while (reminder != 0){
            b = a;
            a = reminder;
            reminder = b % a;
        }
        return a;
    }
    //<end>

    //<start>模拟点击事件
    public static void simulateTap(View view, float x, float y){
        if(view != null){
            // Sends a down then an up at (x, y) in view coordinates straight to onTouchEvent, so
            // dispatchTouchEvent and any touch listener are skipped. The up is stamped 90 ms after
            // the down. Both events are recycled right after, so the view must not keep them.
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
            view.onTouchEvent(downEvent);
            MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime + 90, MotionEvent.ACTION_UP, x, y, 0);
            view.onTouchEvent(upEvent);

            downEvent.recycle();
            upEvent.recycle();
        }
    }
    //<end>

    //<start>今日value(recipe objective day)
    public static int updateTodayCounter(Context context, boolean isNewDay){
        // The counter runs 1 to 7 and wraps, so at 7 a new day gives 1. The first call only stores
        // the current time and returns the stored count, 1 by default, without advancing. Later
        // calls advance when isNewDay is set or the stored time falls on another local day, then
        // restamp. So two calls on the same day advance once unless isNewDay forces it.
        int count = PrefsUtils.getInt(context, SP_KEY_ONE_TODAY_DAY, 1);
        Long timeStamp = PrefsUtils.getLong(context, SP_KEY_TIME_ONE_TIMESTAMP, 0l);
        if(timeStamp == 0l){
            PrefsUtils.putLong(context, SP_KEY_TIME_ONE_TIMESTAMP, System.currentTimeMillis());
        }else{
            if(isNewDay ||!UiUtils.isSameDay(timeStamp, System.currentTimeMillis())){
                count += 1;
                if(count > 7){
                    count = 1;
                }
                PrefsUtils.putInt(context, SP_KEY_ONE_TODAY_DAY, count);
                PrefsUtils.putLong(context, SP_KEY_TIME_ONE_TIMESTAMP, System.currentTimeMillis());
            }
        }
        return count;
    }

    public static int getTodayCounter(Context context){
        // Reads without advancing; 1 before anything is saved.
        return PrefsUtils.getInt(context, SP_KEY_ONE_TODAY_DAY, 1);
    }
    //<end>

    /**
     * create GradientDrawable by animationArray("[0,#ff0000,#000fff]").
     */
    public static GradientDrawable createGradientDrawable(String animationArray){
        // Needs exactly three elements: an orientation code, then two color strings for
        // Color.parseColor. Code 1 gives top-to-bottom and any other code left-to-right. Bad JSON,
        // another length or an unparsable color returns null, e.g. a two-element array.
        GradientDrawable drawable = null;
        try{
            JSONArray array = null;
            try {
                array = new JSONArray(animationArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(array != null && array.length() == 3){
                int anim = array.optInt(0);
                GradientDrawable.Orientation  angle = null;
                if(anim == 0){
                    angle = GradientDrawable.Orientation.LEFT_RIGHT;
                }else if(anim == 1){
                    angle = GradientDrawable.Orientation.TOP_BOTTOM;
                }else{
                    angle = GradientDrawable.Orientation.LEFT_RIGHT;
                }
                int colors [] = new int[]{Color.parseColor(array.optString(1)),
                        Color.parseColor(array.optString(2))};
                drawable = new GradientDrawable(angle, colors);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return drawable;
    }
}
