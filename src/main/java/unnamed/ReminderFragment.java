/*
 * Lists the user's reminders and lets them add one by picking a time. initData reads whether the
 * screen was opened from a notification, loads and sorts the stored reminders into the list, and
 * cancels the main reminder notification. The add button creates a reminder that repeats every day
 * and passes it to showTimePicker. Its callback inserts the reminder, re-sorts, saves, refreshes
 * alarms and opens the repeat dialog. The reminders list is shared by loadReminders, the adapter
 * and that callback, with the header and footer entries kept at its end.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.base.BaseFragment;
import loseweight.weightloss.absworkout.utils.reminder.Reminder;
import loseweight.weightloss.absworkout.utils.reminder.ReminderAdapter;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManager;
import loseweight.weightloss.absworkout.utils.reminder.ReminderNotifier;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;

public class ReminderFragment extends BaseFragment {

    /**
     * Ordinary reminders sorted by ReminderComparator, followed by the header entry and then the
     * footer entry when present.
     */
    ArrayList<Reminder> reminders = null;
    private Reminder editingReminder;
    private FloatingActionButton addButton;
    private ReminderAdapter reminderAdapter;
    /**
     * Time of the last accepted picker result in milliseconds, used to drop a repeat callback
     * within one second.
     */
    private long lastPickerTime = 0l;
    private ListView reminderList;
    private boolean fromNotification = false;
    private TextView emptyView;
    private boolean is24Hour = true;
    /**
     * Entries of type -2 and -3 from storage; they are kept out of sorting and appended last.
     */
    private Reminder headerReminder = null;
    private Reminder footerReminder = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reminder;
    }

    @Override
    public void initViews() {
        addButton = (FloatingActionButton) findView(com.cylalor.thirtydaylib.R.id.btn_add);
        reminderList = (ListView) findView(com.cylalor.thirtydaylib.R.id.reminder_list);
        emptyView = (TextView) findView(R.id.tv_empty);
    }

    @Override
    public void initData() {
        // Needs an activity for the intent, preferences and notifier, so it stops when detached.
        if (getActivity() == null) {
            return;
        }
        fromNotification = getActivity().getIntent().getBooleanExtra("from_notification", false);
        loadReminders();
        ReminderNotifier reminderNotifier = new ReminderNotifier(getActivity());
        reminderNotifier.cancelMain();
        if (fromNotification) {
            try {
                Configuration configuration = getResources().getConfiguration();
                String lang = configuration.locale.getLanguage();
                String tip = PrefsHelper.getString(getActivity(), "curr_reminder_tip", "");
                // Only for notification launches: logs an event carrying the locale language and
                // the stored tip text; any failure is only logged.
                AnalyticsUtils.trackEvent(getActivity(), "新提醒", "点击setting" + lang, tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the JSON array stored under "reminders"; a value without "[" is treated as no
     * reminders. A parse error ends the loop but keeps the entries already read. Example: stored
     * entries of types 0, -3, 1, -2 become the two ordinary entries in comparator order, then the
     * -2 entry, then the -3 entry.
     */
    private void loadReminders() {
        // Read on each load, so the adapter and the picker follow the system 12/24-hour setting.
        is24Hour = DateFormat.is24HourFormat(getActivity());
        String r = AppPrefs.getString2(getActivity(), "reminders", "");
        Log.e("--reminder-", r);
        reminders = new ArrayList<Reminder>();
        if (r.contains("[")) {
            try {
                JSONArray a = new JSONArray(r);
                for (int i = 0; i < a.length(); i++) {
                    Reminder now = new Reminder(a.getJSONObject(i));
                    if (now.type == -2) {
                        headerReminder = now;
                    } else if (now.type == -3) {
                        footerReminder = now;
                    } else {
                        reminders.add(now);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(reminders, new ReminderComparator());
        if (headerReminder != null) {
            reminders.add(headerReminder);
        }
        if (footerReminder != null) {
            reminders.add(footerReminder);
        }
        // Adds a blank footer 100 dp tall at the bottom of the list.
        View footerView = new View(getActivity());
        footerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 100.0f)));
        reminderList.addFooterView(footerView);

        reminderAdapter = new ReminderAdapter(getActivity(), reminders, is24Hour);
        reminderList.setAdapter(reminderAdapter);
        // emptyView is shown in place of the list when the adapter has no items.
        reminderList.setEmptyView(emptyView);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new reminder starts enabled and set for all seven days; it joins the list only
                // once a time is chosen.
                editingReminder = new Reminder();
                editingReminder.repeatDays[0] = true;
                editingReminder.repeatDays[1] = true;
                editingReminder.repeatDays[2] = true;
                editingReminder.repeatDays[3] = true;
                editingReminder.repeatDays[4] = true;
                editingReminder.repeatDays[5] = true;
                editingReminder.repeatDays[6] = true;
                editingReminder.selected = true;
                showTimePicker(editingReminder);
            }
        });
    }

    /**
     * 打开小时
     */
    private void showTimePicker(final Reminder reminder) {
        if (!isAdded()) {
            return;
        }

        Calendar now = Calendar.getInstance();
        // The dialog opens at the current time of day, in the system's 12/24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(),
                com.cylalor.thirtydaylib.R.style.timePicker,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        if (!isAdded()) {
                            return;
                        }

                        // Drops a second call within 1000 ms of an accepted one, so a duplicate
                        // callback does not add the same reminder twice.
                        if (System.currentTimeMillis() - lastPickerTime < 1000) {
                            return;
                        }
                        lastPickerTime = System.currentTimeMillis();

                        reminder.hour = i;
                        reminder.minute = i1;
                        // The header and footer are removed before sorting and re-appended after,
                        // which keeps them at the end whatever their times.
                        reminders.add(reminder);
                        if (footerReminder != null) {
                            reminders.remove(footerReminder);
                        }
                        if (headerReminder != null) {
                            reminders.remove(headerReminder);
                        }
                        Collections.sort(reminders, new ReminderComparator());
                        if (headerReminder != null) {
                            reminders.add(headerReminder);
                        }
                        if (footerReminder != null) {
                            reminders.add(footerReminder);
                        }
                        reminderAdapter.notifyDataSetChanged();
                        // The list is redrawn first, then saved, then alarms are refreshed, and
                        // finally the repeat dialog opens for the new reminder.
                        reminderAdapter.saveReminders();
                        ReminderManager.getInstance().refreshAlarms(getActivity(), 0);

                        reminderAdapter.showRepeatDialog(true, reminder);


                    }
                },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                is24Hour);
        // Cancelling does nothing; the pending reminder was never added to the list, so it is
        // discarded.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

}
