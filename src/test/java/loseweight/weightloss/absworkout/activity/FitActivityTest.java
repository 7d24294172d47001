/*
 * Checks the health data settings screen. The first list row opens a gender dialog, and its first
 * entry stores gender 1. The second row opens a date picker; the confirmed date is stored as
 * midnight UTC in milliseconds and shown again in that row as year-month-day.
 */
package loseweight.weightloss.absworkout.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Health data: gender and birth date are saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class FitActivityTest {

    @Test
    public void genderAndBirthDateAreSaved() {
        FitActivity activity = Robolectric.buildActivity(FitActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_list);

        // Rows are clicked by position with a null view; row 0 is gender and row 1 is the birth
        // date.
        list.performItemClick(null, 0, 0);
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idles so the gender dialog's list is ready before its first entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        genders.getListView().performItemClick(null, 0, 0);
        // The default 2 would be read if nothing were stored, so reading 1 shows the tap was
        // saved.
        assertEquals(1, AppPrefs.getIntValue(activity, "user_gender", 2));

        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 4 is May, giving 6 May 1985.
        picker.updateDate(1985, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected value is midnight of that day in UTC, whatever the time zone of the machine
        // running the test.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        utc.clear();
        utc.set(1985, 4, 6);
        assertEquals(utc.getTimeInMillis(), (long) AppPrefs.getLong2(activity, "user_birth_date", -1L));
        TextView shown = list.getAdapter().getView(1, null, list).findViewById(R.id.item_detail);
        // The row is rebuilt from the adapter, so the text shows what the adapter reads after the
        // save.
        assertEquals("1985-05-06", shown.getText().toString());
    }
}
