package loseweight.weightloss.absworkout.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import loseweight.weightloss.absworkout.R;
import unnamed.CalendarDate;

/**
 * One day of the history calendar: its number, grey outside the shown month, on a green mark when
 * the day has workouts and an orange one when it is the selected day.
 */
public class DayCellView extends TextView {
    private final int monthIndex;

    public DayCellView(Context context, int width, int height, int monthIndex) {
        super(context);
        this.monthIndex = monthIndex;
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setGravity(Gravity.CENTER);
    }

    public void setData(CalendarDate date) {
        setText(String.valueOf(date.day));
        setTextColor(date.month == monthIndex ? Color.BLACK : Color.LTGRAY);
        if (date.reminders != null && !date.reminders.isEmpty()) {
            setBackgroundResource(R.drawable.ic_calendar_completed);
            setTextColor(Color.WHITE);
        } else if (date.selected) {
            setBackgroundResource(R.drawable.rp_bg_unit_on);
        }
    }
}
