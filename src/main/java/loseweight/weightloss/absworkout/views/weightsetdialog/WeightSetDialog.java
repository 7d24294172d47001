/*
 * Shows an alert dialog for entering one weight: a tappable date (today, or the one from setDate),
 * a value field and the current unit label. Save converts the value to pounds and refuses results
 * outside 44.09 to 2200 with a toast. Otherwise it passes a WeightRecord with the last input
 * height and the day's UTC-midnight millis to the listener, then calls the optional action
 * listener. With showUnit set, tapping the unit closes this dialog and asks the listener for the
 * unit picker on the same date. Each dismissal calls refreshIfUnitChanged.
 */
package loseweight.weightloss.absworkout.views.weightsetdialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import loseweight.weightloss.absworkout.R;
import unnamed.PrefsHelper;
import unnamed.UnitUtils;
import unnamed.WeightRecord;

/**
 * Enters one weight for a date, in the chosen unit (0 lb, 1 kg); it is handed on in pounds, dated
 * at the day's UTC start. Tapping the unit asks the listener for the unit picker; closing lets
 * it reload if the unit changed meanwhile.
 */
public class WeightSetDialog {
    private final Context context;
    private final boolean showUnit;
    private final WeightSetListener listener;
    private ActionListener actionListener;
    /**
     * The chosen day; the date picker updates it, and it carries over between show calls on the
     * same instance.
     */
    private LocalDate date = LocalDate.now();

    public WeightSetDialog(Context context, boolean showUnit, WeightSetListener listener) {
        this.context = context;
        this.showUnit = showUnit;
        this.listener = listener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_weight_set, null);
        final TextView dateText = (TextView) view.findViewById(R.id.weight_set_date);
        final EditText valueText = (EditText) view.findViewById(R.id.weight_set_value);
        TextView unitText = (TextView) view.findViewById(R.id.weight_set_unit);
        // The unit is read once per show, so the label and the conversion on save use the same
        // value even if the setting changes while the dialog is open.
        final int unit = PrefsHelper.getWeightUnit(context);
        unitText.setText(unit == 0 ? R.string.lbs : R.string.kg_small);
        dateText.setText(date.toString());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.add_weight)
                .setView(view)
                .setNegativeButton(R.string.rp_cancel, null)
                .setPositiveButton(R.string.rp_save, null)
                .create();
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // DatePicker months run 0 to 11 and LocalDate's run 1 to 12, hence the +1
                        // here and the -1 when the picker opens.
                        date = new LocalDate(year, month + 1, day);
                        dateText.setText(date.toString());
                    }
                }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
            }
        });
        if (showUnit) {
            unitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also triggers the dismiss listener and its refreshIfUnitChanged
                    // call.
                    dialog.dismiss();
                    listener.showUnitDialog(date);
                }
            });
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.refreshIfUnitChanged();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The handler is set on the shown button rather than through setPositiveButton,
                // whose click would close the dialog even when the value is refused.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double pounds;
                        try {
                            pounds = UnitUtils.convertWeightToLb(
                                    Double.parseDouble(valueText.getText().toString().trim()), unit);
                        } catch (NumberFormatException e) {
                            // Text that isn't a number becomes 0 pounds, which the range check
                            // below refuses.
                            pounds = 0;
                        }
                        // The bounds are in pounds, whatever unit was typed; a value out of range
                        // shows a toast and leaves the dialog open for another try.
                        if (pounds < 44.09 || pounds > 2200) {
                            Toast.makeText(context, R.string.rp_weight_invalid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Midnight UTC of the chosen day, independent of the device's time zone.
                        long millis = date.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
                        listener.onWeightRecordSaved(new WeightRecord(PrefsHelper.getLastInputHeight(context), pounds, millis));
                        if (actionListener != null) {
                            // actionListener is optional and runs only after the record has been
                            // handed on.
                            actionListener.onAction();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    public interface WeightSetListener {
        void onWeightRecordSaved(WeightRecord record);

        void showUnitDialog(LocalDate date);

        void refreshIfUnitChanged();

        void onGoalChanged(int goal);
    }

    public interface ActionListener {
        void onAction();
    }
}
