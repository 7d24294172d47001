/*
 * Builds the reminder card on the result page and keeps its text in step with the reminder list
 * stored as JSON under the "reminders" preference. createView inflates the card and takes
 * reminderType from the host activity; onResume then posts updateReminderText, which formats the
 * enabled times into one line and passes the text and a switch state to the handler that updates
 * the views. Tapping the card opens the reminder settings screen, and when the switch is live,
 * toggling it rewrites the matching entries' isSelected flag and refreshes the alarms.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.ExerciseResultActivity;
import loseweight.weightloss.absworkout.activity.SettingReminder;
import loseweight.weightloss.absworkout.utils.reminder.Reminder;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManager;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderItem extends ResultItem {

    /**
     * Set in createView and used afterwards for preferences, string lookups and starting
     * activities.
     */
    private Context context;
    private TextView setReminderView;
    private ImageView arrowView;
    private TextView reminderText;
    private SwitchCompat switchView;
    /**
     * Matched against each stored entry's type; stays 0 unless the host is an
     * ExerciseResultActivity.
     */
    private int reminderType = 0;
    /**
     * Only set when isInvalidIndex(reminderType) holds in createView; otherwise null, and the
     * default set-reminder string is shown instead.
     */
    private String reminderLabel;

    @Override
    public String getKey() {
        return "i_reminder";
    }

    @Override
    public View createView(Activity context, ViewGroup parent) {
        this.context = context;
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_result_reminder_item, parent, false);
        reminderText = (TextView) v.findViewById(R.id.tv_reminder);
        switchView = (SwitchCompat) v.findViewById(R.id.result_switch);
        arrowView = (ImageView) v.findViewById(R.id.result_arrow);
        setReminderView = (TextView) v.findViewById(R.id.tv_set_reminder);
        // The whole card opens the settings screen whatever the switch state.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReminderSettings();
            }
        });
        if (context instanceof ExerciseResultActivity) {
            ExerciseResultActivity activity = (ExerciseResultActivity) context;
            reminderType = activity.currentDay;
        }

        // Only in this branch does the switch react to taps; otherwise it is made unclickable and
        // only shows the state the handler gives it.
        if (ThirtyDayUtils.isInvalidIndex(reminderType)) {
            reminderLabel = AppUtils.getLabelForPos(context, reminderType);
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching on saves the flag and then opens settings; switching off saves the
                    // flag and lets setReminderSelected redraw the text.
                    if (switchView.isChecked()) {
                        //设置reminder可用
                        setReminderSelected(context, true);
                        openReminderSettings();
                    } else {
                        //设置reminder不可用
                        setReminderSelected(context, false);
                    }
                }
            });
        } else {
            switchView.setFocusable(false);
            switchView.setClickable(false);
        }
        return v;
    }

    private void openReminderSettings() {
        // A ResultPageFragment host is told of the click before the settings screen starts.
        if (null != fragment && fragment instanceof ResultPageFragment) {
            ((ResultPageFragment) fragment).onItemClick();
        }
        AnalyticsUtils.trackEvent(context, "结果页", "运动结束设置reminder", "");
        Intent intent = new Intent(context, SettingReminder.class);
        intent.putExtra("id", 2049);
        intent.putExtra("from_notification", false);
        context.startActivity(intent);
    }

    /**
     * Flips isSelected on every stored entry whose type equals reminderType and writes the whole
     * array back; entries without a type key stay as they are. A stored value without '[' is not
     * parsed and a JSONException drops the write, but the alarms are refreshed in every case.
     */
    private void setReminderSelected(Context context, boolean select) {
        String jsonStr = AppPrefs.getString2(context, "reminders", "");
        if (jsonStr.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null && jsonObject.has("type")) {
                        if (reminderType == jsonObject.optInt("type")) {
                            jsonObject.put("isSelected", select);
                        }
                    }
                }
                AppPrefs.putString2(context, "reminders", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //更新Reminder
        ReminderManager.getInstance().refreshAlarms(context, 2);
        // Only switching off redraws here; switching on is followed by opening the settings
        // screen.
        if (!select) {
            updateReminderText();
        }
    }

    /**
     * Picks which reminders to show, builds one line of their enabled times, and hands it to the
     * handler; showFlag stays -1 unless a single matching entry was found.
     */
    private void updateReminderText() {
        int showFlag = -1;
        String text = "";
        String beforeText = "";
        String jsonStr = AppPrefs.getString2(context, "reminders", "");
        Log.e("--reminder-", jsonStr);
        ArrayList<Reminder> dayReminders = new ArrayList<>();
        if (jsonStr.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Reminder reminder = new Reminder(jsonArray.getJSONObject(i));
                    // An entry whose type equals a reminderType below -1 replaces everything
                    // gathered so far, sets showFlag to 1 or 0 from its selected flag, and ends
                    // the scan; otherwise every entry for which isInvalidIndex is false is kept.
                    if (reminderType < -1 && reminderType == reminder.type) {
                        dayReminders.clear();
                        dayReminders.add(reminder);
                        if (reminder.selected) {
                            showFlag = 1;
                        } else {
                            showFlag = 0;
                        }
                        break;
                    }
                    if (!ThirtyDayUtils.isInvalidIndex(reminder.type)) {
                        dayReminders.add(reminder);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The times appear in ReminderComparator's order.
        Collections.sort(dayReminders, new ReminderComparator());
        for (Reminder reminder : dayReminders) {
            if (reminder.selected) {
                String prefix = ", ";
                if (TextUtils.isEmpty(text)) {
                    prefix = "";
                }
                // Example: hour 7, minute 5, then hour 19, minute 30 give "07:05 " and then "07:05
                // , 19:30 "; each entry's trailing space stays before the next separator.
                String minute = reminder.minute + "";
                String hour = reminder.hour + "";
                String newText;
                if (!TextUtils.isEmpty(hour) && hour.length() == 1) {
                    newText = text + prefix + "0" + hour;
                } else {
                    newText = text + prefix + hour;
                }
                if (minute != null && minute.length() == 1) {
                    newText = newText + ":0" + minute + " ";
                } else {
                    newText = newText + ":" + minute + " ";
                }
                // Each candidate is set on the view so getLineCount can tell whether it still fits
                // on one line.
                reminderText.setText(newText);
                if (reminderText.getLineCount() > 1) {
                    // Does not fit on one line: shorten with an ellipsis
                    if (TextUtils.isEmpty(text)) {
                        text = "...";
                    } else {
                        text = text + "...";
                        reminderText.setText(text);
                        if (reminderText.getLineCount() > 1) {
                            if (TextUtils.isEmpty(beforeText)) {
                                text = "...";
                            } else {
                                text = beforeText + "...";
                            }
                        }
                    }
                    break;
                } else {
                    // beforeText keeps the previous accepted text so the ellipsis fallback can
                    // step back one time.
                    beforeText = text;
                    text = newText;
                }
            }
        }
        // The views are updated through the handler rather than here; arg1 carries showFlag.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = text;
        msg.arg1 = showFlag;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the looper of the thread that created this item. Empty text resets the card to the
     * set-reminder prompt with the switch shown. Otherwise showFlag 0 or 1 shows the switch
     * unchecked or checked, while -1 hides it and shows the arrow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String text = (String) msg.obj;
                if (TextUtils.isEmpty(text)) {
                    //设置Reminder
                    if (switchView != null && arrowView != null && reminderText != null) {
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        reminderText.setText(R.string.set_reminder);
                        if (!TextUtils.isEmpty(reminderLabel)) {
                            ThirtyDayUtils.setTextOrEmpty(setReminderView, reminderLabel);
                        } else {
                            ThirtyDayUtils.setTextOrEmpty(setReminderView, context.getString(R.string.set_reminder));
                        }
                    }
                } else {
                    if (switchView != null && arrowView != null && reminderText != null) {
                        if (msg.arg1 >= 0) {
                            switchView.setVisibility(View.VISIBLE);
                            arrowView.setVisibility(View.GONE);
                            switchView.setChecked(msg.arg1 != 0);
                        } else {
                            switchView.setVisibility(View.GONE);
                            arrowView.setVisibility(View.VISIBLE);
                        }

                        reminderText.setText(text);
                        // reminderLabel is only non-null when isInvalidIndex held in createView,
                        // so this picks the label the same way as the empty-text branch.
                        if (ThirtyDayUtils.isInvalidIndex(reminderType) && !TextUtils.isEmpty(reminderLabel)) {
                            ThirtyDayUtils.setTextOrEmpty(setReminderView, reminderLabel);
                        } else {
                            ThirtyDayUtils.setTextOrEmpty(setReminderView, context.getString(R.string.set_reminder));
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean shouldCache() {
        return false;
    }

    /**
     * The refresh is posted to the text view's queue instead of running inline, so it runs after
     * the current resume handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Before createView, reminderText is null and no refresh is posted.
        if (reminderText != null) {
            reminderText.post(new Runnable() {
                @Override
                public void run() {
                    updateReminderText();
                }
            });
        }
    }
}
