/*
 * Date picker dialog that opens on the date given to setSelectedDate, read in UTC, or on today's
 * local date when none was set. It reports the picked day to the listener as the millis of that
 * day's UTC midnight.
 */
package loseweight.weightloss.absworkout.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date picker dialog. Dates go in and out as the UTC midnight of the day, the form the app stores
 * (DateUtils.getDayStart); with no date set it opens on today.
 */
public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private long selectedDate = -1;
    private OnMonthSelectedListener listener;

    public void setSelectedDate(long millis) {
        selectedDate = millis;
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        // -1 marks "no date set".
        if (selectedDate != -1) {
            c.setTimeInMillis(selectedDate);
        } else {
            Calendar now = Calendar.getInstance();
            // Only the local year, month and day are copied into the UTC calendar, so the picker
            // shows the local day even when UTC is already on another date.
            c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        }
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        // clear zeroes the time fields; without it the result would carry the current time of day
        // instead of midnight.
        c.clear();
        c.set(year, month, dayOfMonth);
        if (listener != null) {
            listener.onMonthSelected(c.getTimeInMillis());
        }
    }

    public interface OnMonthSelectedListener {
        void onMonthSelected(long millis);
    }
}
