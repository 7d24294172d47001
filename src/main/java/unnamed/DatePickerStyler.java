package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 * Styles the birthday DatePicker of GenderBirthdayDialog: the fields take no keyboard focus, so
 * only the wheels change the date, and the picker spans the dialog's width.
 */
public class DatePickerStyler {

    public static void applyStyle(Activity activity, DatePicker datePicker) {
        if (activity == null || datePicker == null) {
            return;
        }
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public static void adjustLayout(DatePicker datePicker) {
        if (datePicker != null && datePicker.getLayoutParams() != null) {
            datePicker.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
