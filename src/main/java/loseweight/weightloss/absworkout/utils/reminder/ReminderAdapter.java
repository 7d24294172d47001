/*
 * Binds the editable reminder list to rows showing time, repeat days, an on/off switch and,
 * depending on type, a label or a delete button. Each row action (switch, time picker, repeat
 * dialog, delete dialog) changes the shared Reminder object in place. It then calls saveReminders
 * to write the whole list to the reminders preference, notifyDataSetChanged to re-bind rows, and
 * ReminderManager.refreshAlarms to cancel and reschedule from that saved string. Saving must come
 * first, because refreshAlarms reads the preference, not this list. The list passed to the
 * constructor is mutated directly, so the caller sees removals and reordering.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import loseweight.weightloss.absworkout.R;

import org.json.JSONArray;

import unnamed.AppUtils;
import unnamed.PrefsHelper;
import unnamed.ReminderComparator;
import unnamed.TimeOfDay;

public class ReminderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Reminder> reminders;
    /**
     * Time of the last accepted time-picker result, used to drop another onTimeSet arriving within
     * one second.
     */
    private long lastClickTime = 0;
    /**
     * Set by saveReminders to the last reminders of type -2 and -3 it saw; showTimePicker uses
     * them to keep those entries out of the sort and re-append them at the end.
     */
    private Reminder minus2Reminder = null, minus3Reminder = null;
    /**
     * Chooses only the row text format; the picker dialog is always created in 24-hour mode.
     */
    private boolean is24HourFormat = true;

    public ReminderAdapter(Context context, ArrayList<Reminder> reminders, boolean is24HourFormat) {
        this.context = context;
        this.reminders = reminders;
        this.is24HourFormat = is24HourFormat;
    }

    @Override
    public int getCount() {
        return reminders != null ? reminders.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return reminders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are recycled, so everything below, including each listener, is re-bound on
            // every call to capture this position's reminder.
            view = LayoutInflater.from(context).inflate(R.layout.reminder_item, null);
        }

        final TextView selectTime = (TextView) view.findViewById(R.id.select_time);
        final TextView typeInfo = (TextView) view.findViewById(R.id.tv_stretch);
        final SwitchCompat isSelected = (SwitchCompat) view.findViewById(R.id.isSelected);
        final TextView selectDay = (TextView) view.findViewById(R.id.select_day);
        final View repeat_layout = view.findViewById(R.id.repeat_layout);
        final ImageView close = (ImageView) view.findViewById(R.id.btn_delete);

        final Reminder reminder = reminders.get(i);

        if (is24HourFormat) {
            // Pads each part to two digits by hand, e.g. hour 7 and minute 5 give 07:05.
            selectTime.setText((reminder.hour > 9 ? reminder.hour : "0" + reminder.hour) + ":" + (reminder.minute > 9 ? reminder.minute : "0" + reminder.minute));
        } else {
            selectTime.setText(new TimeOfDay(reminder.hour, reminder.minute).format(is24HourFormat));
        }

        // Reminders for which isInvalidIndex is true get a label from AppUtils.getLabelForPos and
        // no delete button, so they can't be removed from their row; the others get a blank label
        // and the delete button.
        if (ThirtyDayUtils.isInvalidIndex(reminder.type)) {
            close.setVisibility(View.GONE);
            typeInfo.setVisibility(View.VISIBLE);
            ThirtyDayUtils.setTextOrEmpty(typeInfo, AppUtils.getLabelForPos(context, reminder.type));
        } else {
            ThirtyDayUtils.setTextOrEmpty(typeInfo, " ");
            close.setVisibility(View.VISIBLE);
        }

        isSelected.setChecked(reminder.selected);

        String selected = "";
        // Joins the short names of checked days with ", " and then cuts the trailing separator,
        // e.g. checks at indexes 1 and 3 yield "name1, name3"; no checked days leave an empty
        // string.
        for (int k = 0; k < reminder.repeatDays.length; k++) {
            if (reminder.repeatDays[k]) {
                selected += context.getResources().getStringArray(R.array.week_simple)[k] + ", ";
            }
        }

        if (selected.length() > 0) {
            selected = selected.substring(0, selected.length() - 2);
        }
        selectDay.setText(selected);

        isSelected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click has already toggled the switch; this reverts it, and
                // notifyDataSetChanged below re-binds the switch from reminder.selected, so the
                // model flag decides what is shown.
                isSelected.setChecked(!isSelected.isChecked());
                reminder.selected = !reminder.selected;
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().refreshAlarms(context, 0);
            }
        });

        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(selectTime, reminder);
            }
        });

        repeat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDialog(false, reminder);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(reminder);
            }
        });

        return view;
    }

    /**
     * Writes every reminder, in current list order, as one JSON array under reminders, replacing
     * the previous value. As a side effect it refreshes minus2Reminder and minus3Reminder: if
     * several share a type the last one wins, and a field keeps its old value when no reminder of
     * that type remains.
     */
    public void saveReminders() {
        JSONArray ary = new JSONArray();
        for (Reminder mReminder : reminders) {
            if (mReminder.type == -2) {
                minus2Reminder = mReminder;
            } else if (mReminder.type == -3) {
                minus3Reminder = mReminder;
            }
            ary.put(mReminder.toJson());
        }
        AppPrefs.putString2(context, "reminders", ary.toString());
    }

    private void showTimePicker(final TextView selectTime, final Reminder reminder) {
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            try {
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The calendar only turns the reminder's time into the picker's start values;
                // being lenient, it normalizes out-of-range input, e.g. hour -1 and minute -1 read
                // back as 22:59.
                calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
                calendar.set(Calendar.MINUTE, reminder.minute);
                calendar.set(Calendar.SECOND, 0);
            } catch (Exception e) {
                AnalyticsUtils.logException(context, "SettingActivity-5",
                        e, false);
                e.printStackTrace();
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.timePicker,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                            if (System.currentTimeMillis() - lastClickTime >= 1000) {
                                lastClickTime = System.currentTimeMillis();
                                reminder.hour = hours;
                                reminder.minute = minutes;
                                // Saving before the reorder both persists the new time and
                                // refreshes the -2/-3 fields used just below; the stored array
                                // keeps the pre-sort order until the next save.
                                saveReminders();

                                if (minus3Reminder != null) {
                                    reminders.remove(minus3Reminder);
                                }

                                if (minus2Reminder != null) {
                                    reminders.remove(minus2Reminder);
                                }

                                // Only the remaining reminders are ordered by ReminderComparator;
                                // when present, the -2 entry and then the -3 entry are appended
                                // afterwards so they sit last.
                                Collections.sort(reminders, new ReminderComparator());

                                if (minus2Reminder != null) {
                                    reminders.add(minus2Reminder);
                                }

                                if (minus3Reminder != null) {
                                    reminders.add(minus3Reminder);
                                }

                                notifyDataSetChanged();
                                // Reschedules from the preference written above, not from this
                                // in-memory list.
                                ReminderManager.getInstance().refreshAlarms(context, 0);
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            timePickerDialog.show();
        }
    }

    /**
     * isFormAdd marks a reminder that was just added; cancelling then removes it instead of
     * keeping it.
     */
    public void showRepeatDialog(final boolean isFormAdd, final Reminder reminder) {
        ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        builder.setTitle(R.string.repeat_title_text);
        // The dialog edits reminder.repeatDays directly through this listener, so each check takes
        // effect at once and neither button restores the earlier days.
        builder.setMultiChoiceItems(R.array.week, reminder.repeatDays, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                reminder.repeatDays[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveReminders();
                notifyDataSetChanged();

                ReminderManager.getInstance().refreshAlarms(context, 0);

                // test_flag is read only to attach it to the analytics event; the schedule is
                // already refreshed above.
                int testFlag = PrefsHelper.getIntPref(context, "test_flag", -1);
                AnalyticsHelper.trackEvent(context, "reminder","reminder_set");
                AnalyticsUtils.trackEventWithValue(context, "提醒", "设置提醒 1-10","是否是实验版本" + testFlag,100);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFormAdd) {
                    // 删除
                    reminders.remove(reminder);
                }
                // Cancel still saves and reschedules, which persists any day toggles made before
                // cancelling and, for a new reminder, its removal.
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().refreshAlarms(context, 0);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDeleteDialog(final Reminder reminder) {
        ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        builder.setTitle(R.string.td_tip);
        builder.setMessage(R.string.delete_tip);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reminder does not override equals, so this removes exactly this instance, even
                // if another reminder has the same values.
                reminders.remove(reminder);
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().refreshAlarms(context, 0);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
