/*
 * Dialog fragment that lets the user pick a gender and a birth date and reports the choice through
 * DateSelectionListener. setSelection must seed gender, birthday and listener before
 * onCreateDialog inflates the layout, binds the views, sets the date picker and highlights the
 * gender. The gender toggles and the SAVE button share the gender field. SAVE reports that gender
 * with the picked date at local midnight, while CANCEL, PREVIOUS and a cancelling dismissal call
 * the matching listener method. Each button then dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zj.ui.resultpage.R;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import java.util.Calendar;

public class GenderBirthdayDialog extends DialogFragment {

    private DatePicker datePicker;
    private TextView femaleView;
    private TextView maleView;

    private Activity activity;
    /**
     * Nullable; each callback checks it before use.
     */
    DateSelectionListener listener;
    /**
     * 1 highlights male, and any other value, including the default 0, highlights female but is
     * passed to onSave unchanged.
     */
    private int gender;
    /**
     * 0 means no stored birthday, and setupDatePicker then shows a fixed default date.
     */
    private long birthMillis;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for the analytics calls; onCreateDialog overwrites it with getActivity().
        this.activity = activity;
    }

    /**
     * This must run before the dialog is created, because gender and birthMillis are only read
     * when the views are set up. These fields are not put into saved state, so a recreated
     * fragment starts at 0 with no listener.
     */
    public void setSelection(int gender, long birthMillis, DateSelectionListener l) {
        this.gender = gender;
        this.birthMillis = birthMillis;
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.rp_dialog_profile, null);

        // Views must be bound before setupViews reads them.
        bindViews(view);
        setupHook();
        setupViews();

        return new AlertDialog.Builder(activity, R.style.rp_profile_dialog_theme).setView(view)
                .setPositiveButton(R.string.rp_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.trackEvent(activity, "性别出生年月输入对话框", "点击SAVE", "");
                        if (listener != null) {
                            // Starts from now, overwrites the date fields and zeroes the time, so
                            // picking 1 March 1990 saves 00:00 on that day in the default time
                            // zone.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, datePicker.getYear());
                            c.set(Calendar.MONTH, datePicker.getMonth());
                            c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MILLISECOND, 0);

                            // gender is sent as last set, so it is 0 if setSelection gave 0 and
                            // neither toggle was tapped.
                            listener.onSave(gender, c.getTimeInMillis());
                        }

                        dismissDialog();
                    }
                })
                .setNegativeButton(R.string.rp_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.trackEvent(activity, "性别出生年月输入对话框", "点击CANCEL", "");
                        if (listener != null) {
                            // The negative button calls onCancel directly; the fragment's own
                            // onCancel covers back presses and outside touches.
                            listener.onCancel();
                        }

                        dismissDialog();
                    }
                })
                .setNeutralButton(R.string.rp_previous, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.trackEvent(activity, "性别出生年月输入对话框", "点击PREVIOUS", "");
                        if (listener != null) listener.onPrevious();

                        dismissDialog();
                    }
                }).create();
    }

    private void bindViews(View view) {
        datePicker = (DatePicker) view.findViewById(R.id.date_pick);
        maleView = (TextView) view.findViewById(R.id.gender_male);
        femaleView = (TextView) view.findViewById(R.id.gender_female);
    }

    private void setupHook() {
    }

    private void setupViews() {
        setupDatePicker();
        setupGenderListeners();
    }

    private void setupDatePicker() {
        if (Build.VERSION.SDK_INT > 10) {
            // Keeps the picker from restoring its own state along with its parent, so init below
            // decides the shown date after recreation.
            datePicker.setSaveFromParentEnabled(false);
        }

        Calendar current = Calendar.getInstance();
        current.set(Calendar.YEAR, 1990);
        current.set(Calendar.MONTH, 0);
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);

        // Without a stored birthday, default to 1 January 1990
        current.setTimeInMillis(birthMillis == 0L ? current.getTimeInMillis() : birthMillis);

        // The fields are read back from whichever time was chosen, so a stored birthday is shown
        // as its day in the default time zone.
        int year = current.get(Calendar.YEAR);
        int monthOfYear = current.get(Calendar.MONTH);
        int dayOfMonth = current.get(Calendar.DAY_OF_MONTH);
        // The change listener does nothing, because the picker's values are read only when SAVE is
        // pressed.
        datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });

        if (Build.VERSION.SDK_INT >= 11) {
            // The styling helpers run only on API 11 and up, the same bound as the check above.
            DatePickerStyler.applyStyle(activity, datePicker);
            DatePickerStyler.adjustLayout(datePicker);
        }
    }

    private void dismissDialog() {
        try {
            // A failing dismiss is printed instead of being thrown into the click handler.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupGenderListeners() {
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(activity, "性别出生年月输入对话框", "点击性别", "MALE");

                // Each tap sets the shared gender and redraws both toggles; SAVE later sends this
                // value.
                gender = 1;
                updateGenderSelection();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(activity, "性别出生年月输入对话框", "点击性别", "FEMALE");

                gender = 2;
                updateGenderSelection();
            }
        });

        // Sets the initial highlight from the gender given to setSelection.
        updateGenderSelection();
    }

    private void updateGenderSelection() {
        // The two toggles always show opposite states: the selected one gets the on background and
        // light text, the other the off background and gray text.
        if (gender == 1) {
            maleView.setTextColor(Color.parseColor("#FFFFFF"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            femaleView.setTextColor(Color.parseColor("#979797"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        } else {
            femaleView.setTextColor(Color.parseColor("#FFFFFF"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            maleView.setTextColor(Color.parseColor("#979797"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        }
    }

    /**
     * Back presses and outside touches reach the listener through onCancel, the same callback the
     * CANCEL button uses.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }

    /**
     * onSave receives the gender and the birthday at midnight, onCancel fires from the CANCEL
     * button or a cancelling dismissal, and onPrevious fires from the neutral button.
     */
    public interface DateSelectionListener {
        void onSave(int gender, long birthdayMillis);

        void onCancel();

        void onPrevious();
    }
}
