/*
 * Builds and runs the result-page card where the user enters body weight, sees a BMI gauge, and
 * can link or unlink Google Fit. createView inflates the layout, then initData loads stored
 * weight, height, units, gender and birth date and wires the weight field, and initViews sets up
 * Google Fit, unit colours and title sizing. Weight is kept in pounds: parseWeight converts typed
 * text to pounds, showWeight converts back to the selected unit, and computeBmi divides by the
 * pounds-per-kilogram factor. Each text change recomputes BMI and asks the host activity to
 * refresh. The height/weight dialog reports back through onInputConfirmed, which then opens the
 * gender/birthday dialog whose callbacks are onSave, onPrevious and onCancel.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.zj.ui.resultpage.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.MarketUtils;

import java.util.concurrent.TimeUnit;

import loseweight.weightloss.absworkout.activity.ExerciseResultActivity;
import loseweight.weightloss.absworkout.resultpage.view.BMIView;
import loseweight.weightloss.absworkout.service.GoogleFitService;

/**
 * Listens to both input dialogs so their results update the fields, the BMI gauge and the stored
 * preferences in one place.
 */
public class BmiResultItem extends ResultItem
        implements WeightHeightInputDialog.InputListener, GenderBirthdayDialog.DateSelectionListener {

    /**
     * Set in createView and cast to Activity, AppCompatActivity or ExerciseResultActivity in later
     * calls, so every other method must run after createView.
     */
    private Context context;

    private RelativeLayout weightUnitLbLayout;
    private TextView weightUnitLb;
    private RelativeLayout weightUnitKgLayout;
    private TextView weightUnitKg;
    private EditText weightEdit;
    private TextView bmiEdit;
    private LinearLayout bmiViewLayout;
    private BMIView bmiView;
    // Weight input unit
    private int weightUnit = 0; // 0:LB 1:KG
    /**
     * Unrounded weight in the selected unit from the last unit switch, paired with lastWeightText
     * so readWeightInput can reuse it instead of the two-decimal text.
     */
    private double convertedWeight;
    private TextView bmiSwitch;
    private TextView inputHeightHint;
    private RelativeLayout fitInfoLayout;
    private SwitchCompat googleFitSwitch;
    private ProgressDialog progressDialog;

    private TextView bmiTitle;
    /**
     * Height unit index, passed to the input dialog and persisted in onHeightUnitChanged.
     */
    protected int heightUnit = 0;
    protected int gender;

    /**
     * Height used by computeBmi as centimetres (divided by 100); values below 0.001 count as
     * missing in isHeightMissing.
     */
    protected double height = 0;
    /**
     * Weight in pounds; refreshBmi overwrites it from the text field on every edit.
     */
    protected double weight = 0;
    /**
     * Exact text written by the last unit switch; readWeightInput compares the trimmed field text
     * against it.
     */
    private String lastWeightText = "";
    /**
     * Latest BMI, or 0 when weight or height is not positive.
     */
    private double bmi;
    /**
     * Whether the user chose to show the BMI gauge; read from and written to SettingsPrefs.
     */
    private boolean bmiExpanded = true;
    protected long birthDate = 0;

    /**
     * Timestamp of the current day in seconds, set only when ThirtyDayManager returns a current
     * day.
     */
    protected long lastUpdateTime = 0;
    /**
     * Client for the most recent connect or disconnect attempt; the callbacks read this field, not
     * a local, so a newer attempt replaces the client they act on.
     */
    private GoogleApiClient googleApiClient = null;
    private WorkoutRecord currentItem;

    @Override
    public String getKey() {
        return "i_bmi";
    }

    /**
     * Inflates the card without attaching it to parentView (attachToRoot is false), so the caller
     * must add the returned view. Views are looked up before initData and initViews because both
     * read them.
     */
    @Override
    public View createView(Activity context, ViewGroup parentView) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = (ViewGroup) inflater.inflate(
                loseweight.weightloss.absworkout.R.layout.fragment_result_bim_item, parentView, false);

        weightUnitLbLayout = (RelativeLayout) parentView
                .findViewById(R.id.weight_unit_lb_layout);
        weightEdit = (EditText) parentView.findViewById(R.id.weight);
        weightUnitLb = (TextView) parentView.findViewById(R.id.weight_unit_lb);
        weightUnitKg = (TextView) parentView.findViewById(R.id.weight_unit_kg);
        weightUnitKgLayout = (RelativeLayout) parentView
                .findViewById(R.id.weight_unit_kg_layout);
        bmiEdit = (TextView) parentView.findViewById(R.id.bmi_edit);
        bmiViewLayout = (LinearLayout) parentView
                .findViewById(R.id.bmi_view_layout);
        // The gauge is created in code and added to the placeholder layout, so bmiView is never
        // null once createView returns.
        bmiView = new BMIView(context);
        bmiViewLayout.addView(bmiView);
        bmiSwitch = (TextView) parentView.findViewById(R.id.bmi_switch);
        inputHeightHint = (TextView) parentView
                .findViewById(R.id.input_height_hint);
        fitInfoLayout = (RelativeLayout) parentView.findViewById(R.id
                .fit_info_layout);
        googleFitSwitch = (SwitchCompat) parentView.findViewById(R.id.item_radio);

        bmiTitle = (TextView) parentView.findViewById(R.id.bmi_title);

        // Throwable is caught so a bad HTML string or a fromHtml failure leaves the hint empty
        // rather than stopping view creation.
        try {
            inputHeightHint.setText(Html.fromHtml(context.getString(R
                    .string.rp_input_height_hint)));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        inputHeightHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AnalyticsUtils.trackEvent(context, getTrackingScreen(), "点击输入身高", "");
                showHeightDialog(1);
            }
        });

        // Loads the saved show/hide choice early; bindWeightInput reads it again before it decides
        // visibility.
        bmiExpanded = SettingsPrefs.isShowBmi(context);

        bmiEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEvent(context, getTrackingScreen(), "点击BMI EDIT", "");
                onEditWeight();
            }
        });

        // initData must run first: showWeight in bindWeightInput needs weight and weightUnit from
        // loadUserData, and the unit colours set in initViews depend on weightUnit.
        initData();
        initViews();

        return parentView;
    }

    /**
     * Keeps the soft keyboard hidden when the window opens, so it appears only when the weight
     * field is touched.
     */
    protected void initViews() {
        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // google fit初始化
        initGoogleFit();

        // Paints the lb/kg selectors for the unit loaded in loadUserData.
        updateUnitColors();

        // 点击编辑按钮，弹出体重输入对话框
        bmiEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEvent(context, getTrackingScreen(), "点击BMI EDIT", "");
                onEditWeight();
            }
        });

        inputHeightHint.setText(Html.fromHtml(context
                .getString(R.string.rp_input_height_hint)));
        inputHeightHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AnalyticsUtils.trackEvent(context, getTrackingScreen(), "点击输入身高", "");
                showHeightDialog(1);
            }
        });

        // 处理部分国家语言翻译字符增多，出现换行，调整字体大小
        if (fragment == null || fragment.isAdded()) {
            // When the translated title wraps past one line, the title, edit and switch texts all
            // shrink to 12sp. The listener stays registered and runs on every layout pass, which
            // is harmless because setting the same size again changes nothing.
            ViewTreeObserver vto = bmiTitle.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (bmiTitle.getLineCount() > 1) {
                        bmiTitle.setTextSize(12);
                        bmiEdit.setTextSize(12);
                        bmiSwitch.setTextSize(12);
                    }
                }
            });
        }
    }

    /**
     * Only forwards to setupGoogleFit, which is protected so a subclass can change the Google Fit
     * setup.
     */
    private void initGoogleFit() {
        setupGoogleFit();
    }

    /**
     * Loads stored values before binding, since binding displays the loaded weight and computes
     * BMI from it.
     */
    private void initData() {
        loadUserData();
        bindWeightInput();
    }

    /**
     * Fills the fields from stored data. The final weight comes from
     * WeightDataStore.getLatestWeight, gender defaults to 2 when unset, and birthDate defaults to
     * 0.
     */
    protected void loadUserData() {
        currentItem = ThirtyDayManager.getInstance(context.getApplicationContext()).getCurrentDay();
        if (currentItem != null) {
            final long time = currentItem.getDate();
            // getDate is divided by 1000, so lastUpdateTime holds seconds; for example 1500 ms
            // becomes 1.
            lastUpdateTime = time / 1000L;//用此天的时间戳

            weight = PrefsHelper.getLastInputWeight(context);
            birthDate = PrefsHelper.getLong(context, "user_birth_date", 0L);
        }
        weight = WeightDataStore.getLatestWeight(context);
        weightUnit = PrefsHelper.getWeightUnit(context);

        height = PrefsHelper.getLastInputHeight(context);
        heightUnit = PrefsHelper.getHeightUnit(context);

        gender = PrefsHelper.getInt(context, "user_gender", 2);
        birthDate = PrefsHelper.getLong(context, "user_birth_date", 0L);
    }

    /**
     * Shows the stored weight, then attaches listeners. The text watcher is added after
     * showWeight, so that first setText does not trigger refreshBmi or a host refresh; later
     * setText calls (touch, focus loss, unit switch) do.
     */
    public void bindWeightInput() {
        // 显示体重
        showWeight(weight);

        weightEdit.addTextChangedListener(new WeightTextWatcher());

        // 触摸时让EditText获得焦点
        weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 获得EditText焦点
                weightEdit.requestFocus();

                // 输入体重
                final double wt = getInputWeight();
                // On touch the field holds only the bare number, so the user edits digits without
                // the unit label; zero shows an empty field instead of 0.00.
                if (wt == 0) {
                    weightEdit.setText("");
                } else {
                    String text = UnitUtils.formatDecimal(2, UnitUtils.convertWeightFromLb(wt, weightUnit));
                    weightEdit.setText(text);
                }
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightEdit, 0);
                // Returning false leaves the touch unconsumed, so the EditText still places the
                // cursor and handles the tap itself.
                return false;
            }
        });
        weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // On losing focus the value is reformatted to two decimals and the unit label is
                // added back; parseWeight strips that label again when reading.
                if (!arg1) {
                    // 失去焦点时再转换单位
                    String text = UnitUtils.formatDecimal(2, UnitUtils.convertWeightFromLb(getInputWeight(), weightUnit));
                    weightEdit.setText(text + " " + getUnitLabel(weightUnit));

                }
            }
        });

        // readWeightInput runs before weightUnit changes because it converts the number from the
        // current unit; switching first would read the old number as if it were already in
        // kilograms.
        weightUnitKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (weightUnit != 1) { // 非kg单位
                    double weight = readWeightInput();
                    weightUnit = 1;
                    convertedWeight = UnitUtils.convertWeightFromLb(weight, weightUnit);
                    String text = UnitUtils.formatDecimal(2, convertedWeight) + " " + getUnitLabel(weightUnit);
                    weightEdit.setText(text);
                    // Saving the text lets a later unit switch, with no edit in between, reuse
                    // convertedWeight and avoid compounding two-decimal rounding.
                    lastWeightText = text;

                    updateUnitColors();

                    markKgUnit();
                }

                AnalyticsUtils.trackEvent(context, getTrackingScreen(), "体重单位切换", "KG");
            }
        });
        weightUnitLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (weightUnit != 0) { // 非lb单位
                    double weight = readWeightInput();
                    weightUnit = 0;
                    convertedWeight = UnitUtils.convertWeightFromLb(weight, weightUnit);
                    String text = UnitUtils.formatDecimal(2, convertedWeight) + " " + getUnitLabel(weightUnit);
                    weightEdit.setText(text);
                    lastWeightText = text;

                    updateUnitColors();

                    markLbUnit();
                }

                AnalyticsUtils.trackEvent(context, getTrackingScreen(), "体重单位切换", "LB");
            }
        });

        // The chart is shown only when expanded and the BMI is unset or within 15 to 40. For
        // example, a BMI of 12 or 45 keeps it hidden even when expanded.
        bmiExpanded = SettingsPrefs.isShowBmi(context);

        if (bmiExpanded
                && (bmi == 0 || (bmi >= 15 && bmi <= 40))) {
            showBmiView();
        } else {
            hideBmiView();
        }

        // Toggles the gauge and saves the choice, so the next createView restores the same state.
        bmiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (bmiExpanded) {
                    bmiExpanded = false;
                    hideBmiView();

                    AnalyticsUtils.trackEvent(context, getTrackingScreen(),
                            "点击BMI标题", "隐藏BMI");
                } else {
                    bmiExpanded = true;
                    showBmiView();
                    AnalyticsUtils.trackEvent(context, getTrackingScreen(),
                            "点击BMI标题", "显示BMI");
                }
                SettingsPrefs.setShowBmi(context, bmiExpanded);
            }
        });

        bmiView.setViewBackGroundColor("#00000000");
        bmiView.setUnitTextColor("#00000000");

        // Parses the displayed weight, stores it in the weight field and computes BMI with the
        // loaded height.
        refreshBmi();

        updateBmiVisibility();
    }

    /**
     * Hides the keyboard and clears focus first. Clearing focus fires the focus listener, which
     * reformats the field with the unit label before the colours change.
     */
    private void updateUnitColors() {
        ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(weightEdit.getWindowToken(),
                        0); // 此行代码控制键盘显示和隐藏
        weightEdit.clearFocus();

        // The selected unit gets the red background and the other a fixed inactive colour. Any
        // unit other than 0 or 1 leaves both colours as they were.
        switch (weightUnit) {
            case 0:
                weightUnitLb.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitLb.setBackgroundColor(context
                        .getResources().getColor(loseweight.weightloss.absworkout.R.color.red));

                weightUnitKg.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitKg.setBackgroundColor(0xFFB6B6B5);
                break;
            case 1:
                weightUnitKg.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitKg.setBackgroundColor(context
                        .getResources().getColor(loseweight.weightloss.absworkout.R.color.red));

                weightUnitLb.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitLb.setBackgroundColor(0xFFB6B6B5);
                break;
        }
    }

    /**
     * Returns null here and is protected, so a subclass can supply the screen name used by most
     * trackEvent calls in this class.
     */
    protected String getTrackingScreen() {
        return null;
    }

    /**
     * Returns pounds. If the field still holds the exact text from the last unit switch, the
     * unrounded convertedWeight is converted back to pounds; otherwise the text is parsed.
     */
    private double readWeightInput() {
        String text = weightEdit.getText().toString().trim();
        if (lastWeightText.compareTo(text) == 0) {
            return UnitUtils.convertWeightToLb(convertedWeight, weightUnit);
        } else {
            return parseWeight(text);
        }
    }

    /**
     * Strips both unit labels, reads what remains as a number in the current weightUnit and
     * converts it to pounds. Empty text, a lone ".", or unparsable text all give 0.
     */
    private double parseWeight(String text) {
        double weight = 0;
        try {
            text = text.replace(context.getString(R.string.rp_kg), "")
                    .replace(context.getString(R.string.rp_lb), "").trim();
            double wt = Double.parseDouble(text.equals("") || text.equals(".") ? "0"
                    : text);
            if (weightUnit == 0) {
                weight = UnitUtils.convertWeightToLb(wt, weightUnit);
            } else {
                weight = UnitUtils.convertWeightToLb(wt, weightUnit);
            }
        } catch (NumberFormatException e) {
            // A failed parse leaves weight at 0, so callers treat malformed input as no weight.
            e.printStackTrace();
        }

        return weight;
    }

    // 输入的体重值
    public double getInputWeight() {
        // Reads the field as pounds using the current weightUnit, so it must be called before
        // weightUnit is changed when converting.
        String text = weightEdit.getText().toString().trim();
        return parseWeight(text);
    }

    /**
     * Unit 0 maps to the lb label and any other value to the kg label.
     */
    private String getUnitLabel(int unit) {
        return context.getString(unit == 0 ? R.string.rp_lb : R.string.rp_kg);
    }

    /**
     * Saves lb as the unit; the status-update time is stamped only while there is no fragment or
     * it is still attached.
     */
    private void markLbUnit() {
        PrefsHelper.setWeightUnit(context, 0);
        // Same attachment guard as markKgUnit.
        if (fragment == null || fragment.isAdded()) {
            PrefsHelper.setLong(context, "last_update_user_status_time",
                    System.currentTimeMillis());
        }
    }

    protected void markKgUnit() {
        PrefsHelper.setWeightUnit(context, 1);
        if (fragment == null || fragment.isAdded()) {
            PrefsHelper.setLong(context, "last_update_user_status_time",
                    System.currentTimeMillis());
        }
    }

    /**
     * Opens the combined dialog with focus on the weight input (0).
     */
    public void onEditWeight() {
        showHeightDialog(0);
    }

    // focus: 0 体重输入框, 1 身高输入框
    public void showHeightDialog(int focus) {
        // The keyboard is hidden before the dialog opens, and an IllegalStateException from
        // showing it (for example after the activity saved its state) is printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);

            WeightHeightInputDialog dialog = new WeightHeightInputDialog();
            // 0 focuses weight and 1 focuses height, matching the two callers onEditWeight and the
            // height hint.
            dialog.setFocusTarget(focus);

            // Passes the current weight in pounds with its display unit, plus height with its
            // unit, and registers this item as the listener.
            dialog.configure(weightUnit, getInputWeight(), heightUnit, height,
                    this);

            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(),
                    "InputWeightHeightDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the weight/height dialog without confirming changes nothing.
     */
    @Override
    public void onCancelled() {
    }

    @Override
    public void onInputConfirmed(double weight, double height) {
        // Non-positive values from the dialog leave the fields untouched; showWeight and computeBmi
        // use the fields, while the raw values still go to saveWeightWithHeight below.
        if (Double.compare(weight, 0) > 0) {
            this.weight = weight;
        }

        if (Double.compare(height, 0) > 0) {
            this.height = height;
        }

        // Clears focus before the new value is shown, so the focus listener cannot reformat the
        // field again from stale text.
        updateUnitColors();

        showWeight(this.weight);

        computeBmi(this.weight, this.height);

        // The gender/birthday dialog opens right after weight and height are confirmed, so the two
        // dialogs run as steps; its onPrevious returns to this dialog.
        showProfileDialog();

        updateBmiVisibility();

        // Refreshes the host before the values are persisted; the refresh reads the fields already
        // updated above.
        notifyResultChanged();
        if (Double.compare(weight, 0) > 0) {
            PrefsHelper.setLastInputWeight(context, (float) weight);
        }

        if (Double.compare(height, 0) > 0) {
            PrefsHelper.setLastInputHeight(context, (float) height);
        }

        // The measurement is stored under the start of today, so several confirmations on one day
        // share a date key.
        final long date = DateUtils.getDayStart(System.currentTimeMillis());
        WeightDataStore.saveWeightWithHeight(context, date, weight, height);

        PrefsHelper.setLong(context, "last_update_user_status_time",
                System.currentTimeMillis());
    }

    /**
     * Reads the weight before weightUnit changes, for the same reason as the unit click listeners.
     * The unit is persisted even when it is unchanged or is neither 0 nor 1.
     */
    @Override
    public void onWeightUnitChanged(int unit) {
        if (weightUnit != unit) {
            if (unit == 0) {
                double w = getInputWeight();
                weightUnit = 0;
                weightEdit.setText(UnitUtils.formatDecimal(2, UnitUtils.convertWeightFromLb(w, weightUnit))
                        + " " + getUnitLabel(weightUnit));

                updateUnitColors();
            } else if (unit == 1) {
                double w = getInputWeight();
                weightUnit = 1;
                weightEdit.setText(UnitUtils.formatDecimal(2, UnitUtils.convertWeightFromLb(w, weightUnit))
                        + " " + getUnitLabel(weightUnit));

                updateUnitColors();
            }
        }

        PrefsHelper.setWeightUnit(context, unit);
    }

    /**
     * Height has no on-screen field here, so only the field and preference change.
     */
    @Override
    public void onHeightUnitChanged(int unit) {
        heightUnit = unit;
        PrefsHelper.setHeightUnit(context, unit);
    }

    /**
     * A ClassCastException from a different host activity, or any error in refreshData, is printed
     * and ignored, so the card still works elsewhere.
     */
    private void notifyResultChanged() {
        try {
            ((ExerciseResultActivity) context).refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The edit button is shown only once a height exists, because BMI cannot be computed without
     * one.
     */
    private void updateBmiVisibility() {
        if (isHeightMissing()) {
            bmiEdit.setVisibility(View.GONE);
        } else {
            bmiEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares with 0.001 instead of 0, so tiny stored values such as 0.0001 also count as
     * missing.
     */
    private boolean isHeightMissing() {
        return (Double.compare(getHeight(), 0.001) < 0);
    }

    /**
     * Takes pounds, converts to the display unit and appends the label. This setText fires the
     * text watcher whenever the watcher is already attached.
     */
    private void showWeight(double weight) {
        weight = UnitUtils.convertWeightFromLb(weight, weightUnit);
        weightEdit.setText(UnitUtils.formatDecimal(2, weight) + " " + getUnitLabel(weightUnit));
    }

    /**
     * Keeps the weight field in step with the text, so later dialogs and saves see what is
     * displayed.
     */
    private void refreshBmi() {
        final double wt = getInputWeight();
        this.weight = wt;
        computeBmi(wt, getHeight());
    }

    /**
     * BMI = kilograms / metres squared. For example 220.46226218488 lb / 2.2046226218488 = 100 kg
     * and 200 cm / 100 = 2 m, giving 100 / 4 = 25.
     */
    private void computeBmi(double weight, double height) {
        if (!(weight <= 0 || height <= 0)) {
            double wt = weight / 2.2046226218488;
            double ht = height / 100.0;
            if (ht != 0) {
                bmi = wt / (ht * ht);
                bmiView.setBMIValue(bmi);
            }

            // A valid result re-shows the gauge only when the user has it expanded, which also
            // swaps the height hint for the chart.
            if (bmiExpanded) {
                showBmiView();
            }
        } else {
            // The gauge is reset to 0 so an old value is not left on screen after the weight is
            // cleared.
            bmi = 0;
            bmiView.setBMIValue(bmi);
        }
    }

    /**
     * Protected so a subclass can supply height from another source; isHeightMissing, refreshBmi
     * and saveWeight all read through it.
     */
    protected double getHeight() {
        return height;
    }

    /**
     * Only onTextChanged acts: every keystroke and every programmatic setText recomputes BMI and
     * refreshes the host.
     */
    class WeightTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            refreshBmi();
            notifyResultChanged();
        }

    }

    /**
     * Prefills the dialog with the stored gender and birth date; it calls back onSave, onPrevious
     * or onCancel.
     */
    private void showProfileDialog() {
        GenderBirthdayDialog dialog;
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);

            dialog = new GenderBirthdayDialog();
            dialog.setSelection(gender, birthDate, this);
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(),
                    "ProfileDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the gauge expanded and no height, the input hint replaces the chart, so the user is
     * asked for height instead of seeing an empty gauge.
     */
    private void showBmiView() {
        bmiSwitch.setText(context.getString(R.string.rp_hide));
        if (isHeightMissing()) {
            inputHeightHint.setVisibility(View.VISIBLE);
            bmiViewLayout.setVisibility(View.GONE);
            bmiView.setVisibility(View.GONE);
        } else {
            inputHeightHint.setVisibility(View.GONE);
            bmiViewLayout.setVisibility(View.VISIBLE);
            bmiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapsing also hides the height hint, so nothing BMI-related shows except the toggle text.
     */
    private void hideBmiView() {
        bmiViewLayout.setVisibility(View.GONE);
        bmiView.setVisibility(View.GONE);
        bmiSwitch.setText(context.getString(R.string.rp_show));
        inputHeightHint.setVisibility(View.GONE);
    }

    /**
     * The stored birth date is cut to the start of its day, while the field keeps the exact value
     * passed in.
     */
    @Override
    public void onSave(int gender, long birthDate) {
        PrefsHelper.setInt(context, "user_gender", gender);
        PrefsHelper.setLong(context, "user_birth_date",
                DateUtils.getDayStart(birthDate));
        PrefsHelper.setLong(context, "last_update_user_status_time",
                System.currentTimeMillis());

        this.gender = gender;
        this.birthDate = birthDate;

        notifyResultChanged();
    }

    /**
     * Going back from the profile dialog reopens the weight/height dialog with weight focused.
     */
    @Override
    public void onPrevious() {
        onEditWeight();
    }

    /**
     * Refreshes the host even on cancel, since the weight and height were already applied in
     * onInputConfirmed.
     */
    @Override
    public void onCancel() {
        notifyResultChanged();
    }

    // BMI结束

    // google fit begin
    protected void setupGoogleFit() {
        // Without the Play store the Fit row is hidden. With the store present but Play services
        // unavailable, the method returns early and the row stays visible with no click handler.
        if (MarketUtils.getInstance().isGooglePlayInstalled(context)) {
            int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            boolean resultOk = (checkResult == ConnectionResult.SUCCESS);
            if (!resultOk) {
                return;
            }

            fitInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    // The switch shows the current link state, so a tap on an unchecked switch
                    // connects and a tap on a checked one disconnects. Loading is shown first in
                    // both cases.
                    if (!googleFitSwitch.isChecked()) {
                        try {
                            int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                            boolean resultOk = (checkResult == ConnectionResult.SUCCESS);
                            if (resultOk) {
                                connectGoogleFit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        AnalyticsUtils.trackEvent(context, "运动结果输入界面",
                                "点击绑定GOOGLE FIT", "");
                    } else {
                        disconnectGoogleFit();
                    }
                }
            });

            // Restores the switch from the saved option flag, which defaults to false (unlinked).
            boolean bool = AppPrefs.getBoolean2(context, "google_fit_option", false);
            if (!bool) {
                Log.e("--setboolean", "--false--");
                this.googleFitSwitch.setChecked(false);
            } else {
                Log.e("--setboolean", "--true--");
                this.googleFitSwitch.setChecked(true);
            }
        } else {
            Log.i("robin", "no googlePlay");
            this.fitInfoLayout.setVisibility(View.GONE);
        }
    }

    private void disconnectGoogleFit() {
        try {
            // When "has_drive_auth" is set, the Fit link is cleared locally with no API call;
            // otherwise a Config API client is connected to disable Fit on the server.
            boolean hasDriverAuth = PrefsHelper.getBoolean(context, "has_drive_auth", false);
            if (!hasDriverAuth) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                        .addApi(Fitness.CONFIG_API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnectionSuspended(int i) {
                                hideLoading();
                            }

                            @Override
                            public void onConnected(Bundle bundle) {
                                try {
                                    // The result is cast to Status. Only a successful status
                                    // clears both flags and unchecks the switch; either way the
                                    // client is disconnected afterwards.
                                    Fitness.ConfigApi.disableFit(googleApiClient).setResultCallback(new ResultCallback() {
                                        @Override
                                        public void onResult(Result result) {
                                            handleDisconnect((Status) result);
                                        }

                                        public void handleDisconnect(Status status) {
                                            // If the fragment has detached, only the client is
                                            // disconnected and no UI is touched.
                                            if (fragment == null || fragment.isAdded()) {
                                                hideLoading();
                                                if (status.isSuccess()) {
                                                    AppPrefs.putBoolean2(context,
                                                            "google_fit_authed", false);
                                                    AppPrefs.putBoolean2(context,
                                                            "google_fit_option", false);
                                                    Toast.makeText(context.getApplicationContext(), context.getString(loseweight.weightloss.absworkout.R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                                                    // 取消关联GoogleFit成功
                                                    setFitChecked(false);
                                                } else {
                                                    Toast.makeText(context.getApplicationContext(), context.getString(loseweight.weightloss.absworkout.R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                                }
                                                googleApiClient.disconnect();
                                            } else {
                                                googleApiClient.disconnect();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                // A failure that has a resolution is treated as already unlinked
                                // and clears the flags; a failure without one keeps the link and
                                // reports failure.
                                if (fragment == null || fragment.isAdded()) {
                                    if (context == null) {
                                        return;
                                    }
                                    if (connectionResult != null && connectionResult.hasResolution()) {
                                        // 取消关联GoogleFit成功
                                        PrefsHelper.setBoolean(context, "google_fit_authed", false);
                                        PrefsHelper.setBoolean(context, "google_fit_option", false);
                                        setFitChecked(false);
                                        Toast.makeText(context.getApplicationContext(), context.getString(loseweight.weightloss.absworkout.R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context.getApplicationContext(), context.getString(loseweight.weightloss.absworkout.R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                        hideLoading();
                                    }
                                }
                            }
                        });
                // The connection starts on a background thread; the callbacks above handle the
                // outcome.
                googleApiClient = builder.build();
                waitForConnection(googleApiClient);
            } else {
                // Local-only unlink: the loading dialog opened by the click is closed here because
                // no connection callback will run.
                hideLoading();
                AppPrefs.putBoolean2(context, "google_fit_authed", false);
                AppPrefs.putBoolean2(context, "google_fit_option", false);
                Toast.makeText(context, context.getString(loseweight.weightloss.absworkout.R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                // 取消关联GoogleFit成功
                setFitChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded because the switch stays null if createView has not run.
     */
    private void setFitChecked(boolean b) {
        if (googleFitSwitch != null) {
            googleFitSwitch.setChecked(b);
        }
    }

    /**
     * Closes any existing dialog first so repeated taps never stack progress dialogs; it is
     * cancelable so the user can dismiss a slow connection.
     */
    protected void showLoading() {
        hideLoading();
        progressDialog = ProgressDialog.show(context, null,
                context.getString(loseweight.weightloss.absworkout.R.string.loading));
        progressDialog.setCancelable(true);
    }

    /**
     * The reference is cleared only after a showing dialog is dismissed; exceptions, such as
     * dismissing after the window is gone, are printed and ignored.
     */
    protected void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the Sessions and History APIs with write scopes for activity and body data.
     */
    public void connectGoogleFit() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                .addApi(Fitness.SESSIONS_API).addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addApi(Fitness.HISTORY_API)//添加身体
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int i) {
                        hideLoading();
                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        // A successful connection only proves authorization: the flags are set,
                        // the client is disconnected at once, and GoogleFitService is started to
                        // do the work.
                        if (fragment == null || fragment.isAdded()) {
                            if (googleApiClient != null && googleApiClient.isConnected()) {
                                AppPrefs.putBoolean2(context, "google_fit_authed", true);
                                googleApiClient.disconnect();
                                AppPrefs.putBoolean2(context, "google_fit_option", true);
                                googleFitSwitch.setChecked(true);
                                hideLoading();
                                Toast.makeText(context.getApplicationContext(), context.getString(loseweight.weightloss.absworkout.R.string.connect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();

                                Intent msg = new Intent(context, GoogleFitService.class);
                                context.startService(msg);
                            }
                        } else if (googleApiClient != null) {
                            googleApiClient.disconnect();
                        }
                    }
                });

        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (fragment == null || fragment.isAdded()) {

                    // A resolvable failure, such as missing consent, clears both flags and
                    // launches the resolution; the host activity gets request code 3 in
                    // onActivityResult.
                    if (connectionResult.hasResolution()) {
                        AppPrefs.putBoolean2(context, "google_fit_authed", false);
                        AppPrefs.putBoolean2(context, "google_fit_option", false);
                        try {
                            connectionResult.startResolutionForResult((Activity) context, 3);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context.getApplicationContext(), context.getString(loseweight.weightloss.absworkout.R.string.connect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                        hideLoading();

                    }
                }
            }
        });
        // The field is assigned before connecting because onConnected checks
        // googleApiClient.isConnected.
        googleApiClient = builder.build();
        waitForConnection(googleApiClient);
    }

    /**
     * blockingConnect cannot run on the main thread, so it runs on a new thread and waits up to 60
     * seconds. The loading dialog is then closed on the UI thread whether the connection
     * succeeded, failed or timed out.
     */
    private void waitForConnection(final GoogleApiClient googleApiClient) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                googleApiClient.blockingConnect(60L, TimeUnit.SECONDS);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        });
        t.start();
    }
    // google-fit end

    // 保存体重数据
    public boolean saveWeight() {
        // The weight is in pounds from the field, and the height comes from getHeight.
        final double wt = getInputWeight();
        final double height = getHeight();

        // A positive weight below 44.09 or above 2200 is rejected with a toast. For example 30
        // fails and 150 passes. A zero weight skips this check and is still saved.
        if (Double.compare(wt, 0) > 0
                && (Double.compare(wt, 44.09) < 0 || Double.compare(wt, 2200.0) > 0)) {
            Toast.makeText(context.getApplicationContext(), loseweight.weightloss.absworkout.R.string.weight_invalid,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // The last weight and status time change only for a positive weight; saveWeightWithHeight
        // below runs even for zero.
        if (Double.compare(wt, 0) > 0) {
            PrefsHelper.setLastInputWeight(context, (float) wt);
            weight = PrefsHelper.getLastInputWeight(context);

            PrefsHelper.setLong(context,
                    "last_update_user_status_time",
                    System.currentTimeMillis());
        }
        // Stored under the start of today, the same date key onInputConfirmed uses.
        final long date = com.cylalor.thirtydaylib.utils.DateUtils.getDayStart(System.currentTimeMillis());
        boolean isUploadSucess = WeightDataStore.saveWeightWithHeight(context, date, wt, height);
        // If the fragment has detached, false is returned even though the data was already saved.
        if (fragment != null && !fragment.isAdded()) {
            return false;
        } else {
            return isUploadSucess;
        }
    }
}
