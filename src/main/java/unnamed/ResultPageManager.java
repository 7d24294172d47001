/*
 * Builds the result page's cards inside a container from items registered through the Builder. Two
 * JSON arrays of item keys set the order: one used when a reminder is on and one when not, and a
 * "result_page_config" object read at construction can replace either. Each layout clears the
 * container, then reuses cached views or asks items to create them. Visible cards are separated by
 * 5dp spacers, and the list ends with a 50dp blank area. pause, reloadAndResume and destroy reach
 * every registered item, whether or not its key is in the current order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import loseweight.weightloss.absworkout.activity.ExerciseResultActivity;
import loseweight.weightloss.absworkout.utils.reminder.Reminder;

import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPageManager {

    /**
     * Keyed by ResultItem.getKey; a key in the order array with no entry here is skipped.
     */
    private Map<String, ResultItem> items;
    /**
     * Views of items whose shouldCache is true, kept across layouts until destroy clears them.
     */
    private Map<String, View> viewCache;
    private ViewGroup container;
    private Activity activity;
    /**
     * The two orders differ only in where "i_reminder" sits: second by default, and just before
     * "i_ad" when a reminder is on.
     */
    private String defaultItemConfig = "[\"i_medal\",\"i_reminder\",\"i_alonead\",\"i_bmi\",\"i_tips\"," +
            "\"i_ad\"]";
    private String reminderItemConfig = "[\"i_medal\",\"i_alonead\",\"i_bmi\",\"i_tips\",\"i_reminder\"," +
            "\"i_ad\"]";

    private ResultPageManager(Activity activity, Map<String, ResultItem> items, ViewGroup container) {
        viewCache = new HashMap<>();
        this.items = items;
        this.container = container;
        this.activity = activity;
        loadConfig(activity);
    }


    private void layoutItems(Activity activity, Map<String, ResultItem> items,ViewGroup root){
        if(root != null){
            try {
                root.removeAllViews();

                String keyStr = resolveItemOrder(activity);

                JSONArray jsonArray = new JSONArray(keyStr);

                if (root != null) {
                    root.removeAllViews();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String key = jsonArray.getString(i);
                        ResultItem resultItem = items.get(key);
                        if (resultItem != null) {
                            // A cached view skips createView. Otherwise a new view is built, and
                            // it is cached only if the item allows it.
                            View view = viewCache.get(key);
                            if (view == null) {
                                view = resultItem.createView(activity, root);
                                if (resultItem.shouldCache()) {
                                    viewCache.put(key, view);
                                }
                            }
                            if (view != null) {
                                ViewGroup vp = (ViewGroup)view.getParent();
                                // A View can have only one parent, and addView throws
                                // IllegalStateException otherwise, so the old parent is emptied
                                // first; this removes all of that parent's children.
                                if(vp != null){
                                    vp.removeAllViews();
                                }
                                // The spacer goes before the card only when the card is not GONE,
                                // so hidden cards leave no gap.
                                if (view.getVisibility() != View.GONE) {
                                    LinearLayout linearLayout = new LinearLayout(activity);
                                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity,5));
                                    linearLayout.setLayoutParams(layoutParams);
                                    root.addView(linearLayout);
                                }
                                root.addView(view);
                            }
                        }
                    }

                    RelativeLayout f = new RelativeLayout(activity);
                    f.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 50)));
                    root.addView(f);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // picks the item order depending on whether a matching reminder is switched on
    private String resolveItemOrder(Activity activity){
        boolean reminderEnabled = false;
        int workoutType = 0;
        // Any other activity counts as workout type 0.
        if(activity instanceof ExerciseResultActivity){
            workoutType = ((ExerciseResultActivity) activity).workoutType;
        }

        String reminders = AppPrefs.getString2(activity,"reminders","");
        // A value without "[", including the empty default, is not parsed, so reminderEnabled
        // stays false.
        if(reminders.contains("[")){
            try {
                JSONArray jsonArray = new JSONArray(reminders);

                for(int i=0;i<jsonArray.length();i++){
                    Reminder reminder = new Reminder(jsonArray.getJSONObject(i));
                    // Trace: with workoutType -3, a reminder of type -3 decides through its
                    // selected flag and ends the loop. That can reset an earlier true to false,
                    // and later entries are never read. Types of -1 and above never take this
                    // branch. For them, any selected reminder whose type
                    // ThirtyDayUtils.isInvalidIndex does not reject turns the flag on.
                    if(workoutType < -1 && workoutType == reminder.type){
                        reminderEnabled = reminder.selected;
                        break;
                    }
                    if(!ThirtyDayUtils.isInvalidIndex(reminder.type)) {
                        if(reminder.selected){
                            reminderEnabled = true;
                        }
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }


        String value = defaultItemConfig;
        if(reminderEnabled){
            value = reminderItemConfig;
        }

        return value;
    }

    public void loadConfig(Context context){
        String config = AdConfigStore.readConfig(context);
        // Fields missing from the config keep their built-in orders. If an exception occurs after
        // one field was read, that field keeps its new value.
        if(!config.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                if (jsonObject.has("result_page_config")) {
                    JSONObject result_page_config = jsonObject.getJSONObject("result_page_config");
                    if (result_page_config.has("item_config")) {
                        defaultItemConfig = result_page_config.getString("item_config");
                    }
                    if (result_page_config.has("item_reminder_config")) {
                        reminderItemConfig = result_page_config.getString("item_reminder_config");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void refresh(){
        if(items != null) {
            // Rebuilds the layout without any lifecycle calls to the items.
            layoutItems(activity, items, container);
        }
    }

    /**
     * Lays out first, then resumes every item, including ones not shown.
     */
    public void reloadAndResume(){
        if(items != null) {
            layoutItems(activity, items, container);

            for (Map.Entry<String, ResultItem> entry : items.entrySet()) {
                entry.getValue().onResume();
            }
        }
    }

    public void destroy(){
        if(items!=null) {
            // Each item gets onDestroy, and then the cache is cleared so a later layout creates
            // fresh views.
            for (Map.Entry<String, ResultItem> entry : items.entrySet()) {
                entry.getValue().onDestroy();
            }
            if(viewCache!=null) {
                viewCache.clear();
            }
        }
    }

    public void pause() {
        if(items!=null) {
            for (Map.Entry<String, ResultItem> entry : items.entrySet()) {
                entry.getValue().onPause();
            }
        }
    }

    public static class Builder {
        private Activity activity;
        private Map<String, ResultItem> items;
        private ViewGroup container;
        private Fragment fragment;

        public Builder(Activity activity, ViewGroup container) {
            items = new HashMap<String, ResultItem>();
            this.activity = activity;
            this.container = container;
        }



        /**
         * The fragment is handed to every item added after this call.
         */
        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder addItem(ResultItem item) {
            // A null item is ignored, and an item whose key is already present replaces the
            // earlier one.
            if (item != null) {
                item.setFragment(fragment);
                items.put(item.getKey(), item);
            }
            return this;
        }

        public ResultPageManager build() {
            return new ResultPageManager(activity, items, container);
        }

    }

}
