/*
 * A dialog fragment where the user enters body weight and height, each with two units to pick
 * from. The caller runs configure or configureWithButtonText, and optionally setFocusTarget,
 * before the dialog is shown; onCreateView then binds the views, fills them from the cached values
 * and wires the listeners. While a field is not focused it shows its value with a unit label.
 * Touching a field strips the label so the number can be edited, and losing focus adds the label
 * back. A unit button reads the current value under the old unit, rewrites the fields under the
 * new one and tells the InputListener. Next checks both values against fixed ranges before handing
 * them to the listener, while Cancel and a dialog cancel only report onCancelled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.ui.resultpage.R;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

public class WeightHeightInputDialog extends DialogFragment {

    /**
     * Stored in onAttach. Used for the input method service, for toasts and for analytics, so
     * these handlers need the fragment to be attached.
     */
    private android.app.Activity activity;
    private EditText etWeight;
    private RelativeLayout rlWeightKG;
    private TextView tvWeightKG;
    private RelativeLayout rlWeightLB;
    private TextView tvWeightLB;
    private LinearLayout llHeightCM;
    private EditText etHeight;
    private LinearLayout llHeightFI;
    private EditText etFt;
    private EditText etIn;
    private RelativeLayout rlHeightCM;
    private TextView tvHeightCM;
    private RelativeLayout rlHeightFT;
    private TextView tvHeightFT;
    private android.widget.Button btnNext;
    private Button btnCancel;
    /**
     * The exact weight text last written by a unit button. While the weight field still equals it,
     * getCurrentWeight reads weightCache instead of parsing the field. It stays empty until a
     * weight unit is switched, so until then the field is always parsed.
     */
    private String mTextLb = "";
    /**
     * The height text last written by updateHeightDisplay. In feet and inches mode it is the two
     * field texts joined with no separator, matching how getCurrentHeight joins the two fields
     * before comparing.
     */
    private String mTextFi = "";
    private InputListener mListener;
    // weight unit: 0 = lb, 1 = kg
    private int heightValue = 3;
    /**
     * getWeightUnitLabel gives the kg label for any value other than 0, and updateUnitHighlight
     * colours only 0 and 1. heightValue above starts at 3, the only value for which the feet and
     * inches fields are shown.
     */
    private int weightValue = 0;
    /**
     * Empty means the next button keeps its layout text.
     */
    private String mNextText = "";
    /**
     * 0 focuses the weight field and 1 focuses a height field; any other value requests no focus.
     */
    private int mFocusPos;
    /**
     * Set by configure and by each weight unit switch. getCurrentWeight passes it back through
     * convertWeightToLb under the current weightValue.
     */
    private double weightCache;
    /**
     * Holds the height after convertHeightFromCm, and is read back with convertHeightToCm under the
     * current heightValue.
     */
    private double heightCache;

    /**
     * Call this before the dialog is shown, because onCreateView reads these fields. curWeight is
     * kept as given. curHeight goes through convertHeightFromCm with its unit and is read back later
     * with convertHeightToCm under whichever unit is then in effect.
     */
    public void configure(int weightUnit, double curWeight, int heightUnit, double curHeight, InputListener listener) {
        weightValue = weightUnit;
        weightCache = curWeight;

        heightValue = heightUnit;
        heightCache = curHeight;
        // Only the converted value is kept; the raw curHeight is not stored anywhere else.
        heightCache = UnitUtils.convertHeightFromCm(heightCache, heightUnit);

        mListener = listener;
    }

    /**
     * Same as configure, but also stores the next button text, which initListeners applies only
     * when it is non-empty.
     */
    public void configureWithButtonText(int weightUnit, double curWeight, int heightUnit, double curHeight, InputListener listener, String buttonText) {
        weightValue = weightUnit;
        weightCache = curWeight;

        heightValue = heightUnit;
        heightCache = curHeight;
        heightCache = UnitUtils.convertHeightFromCm(heightCache, heightUnit);
        mListener = listener;
        mNextText = buttonText;
    }

    /**
     * Must be called before onCreateView runs, because the focus choice is read only there.
     */
    public void setFocusTarget(int target) {
        mFocusPos = target;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Keeps the Activity for later use by the click and touch handlers.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_dialog_input_weight_height, null);
        // Order matters: initListeners writes text into the views that bindViews finds, and it
        // ends by clearing focus from every field.
        bindViews(view);
        prepareViews();
        initListeners();

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rp_dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // This runs after the focus was cleared at the end of initListeners, so the request made
        // here decides which field starts focused, with its text fully selected.
        try {
            if (mFocusPos == 0) {
                if (etWeight != null) {
                    etWeight.setSelection(0, etWeight.getText().length());
                    etWeight.requestFocus();
                }
            } else if (mFocusPos == 1) {
                // In feet and inches mode the feet field takes focus; every other height unit uses
                // the single centimetre field.
                if (heightValue == 3) {
                    if (etFt != null) {
                        etFt.setSelection(0, etFt.getText().length());
                        etFt.requestFocus();
                    }
                } else {
                    if (etHeight != null) {
                        etHeight.setSelection(0, etHeight.getText().length());
                        etHeight.requestFocus();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.rp_v7_alert_dialog_theme);
    }

    /**
     * Only looks up views; it sets no text or listeners.
     */
    private void bindViews(View view) {
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnNext = (Button) view.findViewById(R.id.btn_next);

        etWeight = (EditText) view.findViewById(R.id.weight);
        rlWeightKG = (RelativeLayout) view.findViewById(R.id.weight_unit_kg_layout);
        tvWeightKG = (TextView) view.findViewById(R.id.weight_unit_kg);
        rlWeightLB = (RelativeLayout) view.findViewById(R.id.weight_unit_lb_layout);
        tvWeightLB = (TextView) view.findViewById(R.id.weight_unit_lb);

        llHeightCM = (LinearLayout) view.findViewById(R.id.height_cm_layout);
        etHeight = (EditText) view.findViewById(R.id.height);
        llHeightFI = (LinearLayout) view.findViewById(R.id.height_in_layout);
        etFt = (EditText) view.findViewById(R.id.ft);
        etIn = (EditText) view.findViewById(R.id.in);
        rlHeightCM = (RelativeLayout) view.findViewById(R.id.height_unit_cm_layout);
        tvHeightCM = (TextView) view.findViewById(R.id.height_unit_cm);
        rlHeightFT = (RelativeLayout) view.findViewById(R.id.height_unit_in_layout);
        tvHeightFT = (TextView) view.findViewById(R.id.height_unit_in);
    }

    private void prepareViews() {
    }

    private void initListeners() {
        // Text is set only when configureWithButtonText supplied a non-empty value.
        if (!TextUtils.isEmpty(mNextText)) {
            btnNext.setText(mNextText);
        }

        // The cached weight goes through convertWeightFromLb with the current unit, is formatted
        // with two decimals and is followed by the unit label.
        double kg = UnitUtils.convertWeightFromLb(weightCache, weightValue);
        etWeight.setText(UnitUtils.formatDecimal(2, kg) + " " + getWeightUnitLabel(weightValue));

        // The cached height goes back through convertHeightToCm, and updateHeightDisplay then
        // chooses the layout and sets mTextFi.
        double cm = UnitUtils.convertHeightToCm(heightCache, heightValue);
        updateHeightDisplay(cm);
        etWeight.setSelection(0, etWeight.getText().length());
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Asks for the soft keyboard to be shown when the window gets focus.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Runs for every motion event, not only taps. Each time it reparses the field and rewrites
        // it as a bare number, so the label is gone while the user types.
        etWeight.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etWeight.requestFocus();
                double lb = getWeightFromInput();
                // A zero or unparsable weight empties the field instead of showing 0.
                if (lb == 0) {
                    etWeight.setText("");
                } else {
                    double kg = UnitUtils.convertWeightFromLb(lb, weightValue);
                    etWeight.setText(UnitUtils.formatDecimal(2, kg));
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etWeight, 0);
                // Returning false lets the EditText's own touch handling still place the cursor.
                return false;
            }
        });
        // On focus loss the typed number is parsed under the current unit, converted back and
        // shown again with two decimals and the unit label; empty text becomes 0 through
        // parseWeight.
        etWeight.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    double lb = getWeightFromInput();
                    double kg = UnitUtils.convertWeightFromLb(lb, weightValue);
                    String text = UnitUtils.formatDecimal(2, kg);
                    etWeight.setText(text + " " + getWeightUnitLabel(weightValue));
                }
            }
        });
        rlWeightKG.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing to the value if kg is already active. The analytics event below
                // fires on every click.
                if (weightValue != 1) {
                    // The current weight must be read before weightValue changes, because both
                    // parsing and the cache lookup use the old unit.
                    double currentWeight = getCurrentWeight();
                    weightValue = 1;
                    if (mListener != null)
                        mListener.onWeightUnitChanged(weightValue);
                    // The listener hears of the new unit before the field is rewritten.
                    weightCache = UnitUtils.convertWeightFromLb(currentWeight, weightValue);
                    String text = UnitUtils.formatDecimal(2, weightCache) + " " + getWeightUnitLabel(weightValue);
                    etWeight.setText(text);
                    // Recording the written text lets a second switch with no edit reuse
                    // weightCache rather than reparse the rounded text.
                    mTextLb = text;
                    etWeight.selectAll();
                    // Code 3 keeps focus on the weight field, clears it from the height fields and
                    // recolours the unit buttons.
                    updateUnitHighlight(3);
                }
                AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "切换体重单位", "KG");
            }
        });

        rlWeightLB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the kg handler for unit 0, with the same read-before-switch order.
                if (weightValue != 0) {
                    double currentWeightKg = getCurrentWeight();
                    weightValue = 0;
                    if (mListener != null)
                        mListener.onWeightUnitChanged(weightValue);
                    weightCache = UnitUtils.convertWeightFromLb(currentWeightKg, weightValue);
                    String text = UnitUtils.formatDecimal(2, weightCache) + " " + getWeightUnitLabel(weightValue);
                    etWeight.setText(text);

                    mTextLb = text;
                    etWeight.selectAll();
                    updateUnitHighlight(3);
                }
                AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "切换体重单位", "LB");
            }
        });

        // The centimetre field is rewritten on each touch event with the value getHeightFromInputs
        // returns, as plain Double text, so 170.0 shows as "170.0" without a label; zero empties
        // it.
        etHeight.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etHeight.requestFocus();
                double cm = getHeightFromInputs();
                if (cm == 0) {
                    etHeight.setText("");
                } else {
                    etHeight.setText(cm + "");
                }
                // Puts the cursor at the end of the rewritten text.
                etHeight.setSelection(etHeight.getText().toString().length());
                return false;
            }
        });

        // On focus loss the parsed value goes back through convertHeightFromCm under the current
        // unit and is shown with two decimals and the cm label.
        etHeight.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    double temp = getHeightFromInputs();
                    String text = UnitUtils.formatDecimal(2, UnitUtils.convertHeightFromCm(temp, heightValue)) + " " + getString(R.string.rp_cm);
                    etHeight.setText(text);
                }
            }
        });
        // Strips the ft label and rewrites whole feet as a bare number; zero empties the field.
        // Text that is not an integer, such as "5.5", throws inside the try and is left unchanged.
        etFt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etFt.requestFocus();
                if (etFt.getText() != null) {
                    String ftValue = etFt.getText().toString();
                    ftValue = ftValue.trim().replace(getString(R.string.rp_ft), "").trim();
                    if (!ftValue.equals("") && !ftValue.equals(".")) {
                        try {
                            Integer ft = Integer.parseInt(ftValue);
                            if (ft == 0) {
                                etFt.setText("");
                            } else {
                                etFt.setText(ft + "");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The cursor moves to the end whether or not the text was rewritten.
                    etFt.setSelection(etFt.getText().toString().length());
                }
                return false;
            }
        });

        // On focus loss an empty field becomes "0", and the ft label is appended only if the text
        // does not already end with it, so "5" becomes "5 " plus the label.
        etFt.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String temp = etFt.getText().toString().trim();
                    if (TextUtils.isEmpty(temp)) {
                        temp = "0";
                    }

                    String ftStr = getString(R.string.rp_ft);
                    if (!temp.endsWith(ftStr)) {
                        etFt.setText(temp + " " + ftStr);
                    }
                }
            }
        });

        // Like the feet handler, but inches parse as a double, so "7" is rewritten as "7.0" and
        // "7.5" stays "7.5".
        etIn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etIn.requestFocus();
                if (etIn.getText() != null) {
                    String inValue = etIn.getText().toString();
                    inValue = inValue.trim().replace(getString(R.string.rp_in), "").trim();
                    if (!inValue.equals("") && !inValue.equals(".")) {
                        try {
                            Double in = Double.parseDouble(inValue);
                            if (in == 0) {
                                etIn.setText("");
                            } else {
                                etIn.setText(in + "");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    etIn.setSelection(etIn.getText().toString().length());
                }
                return false;
            }
        });

        // Same labelling rule as the feet field, using the in label.
        etIn.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String temp = etIn.getText().toString().trim();
                    if (TextUtils.isEmpty(temp)) {
                        temp = "0";
                    }

                    String inStr = getString(R.string.rp_in);
                    if (!temp.endsWith(inStr)) {
                        etIn.setText(temp + " " + inStr);
                    }
                }
            }
        });

        rlHeightCM.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("----unit---", "" + heightValue);
                // Acts only when the unit is not already 0. The current height is read under the
                // old unit, then the unit changes, the listener is told, and the centimetre layout
                // is filled.
                if (heightValue != 0) {
                    double currentHeightFt = getCurrentHeight();
                    heightValue = 0;
                    if (mListener != null)
                        mListener.onHeightUnitChanged(heightValue);

                    updateHeightDisplay(currentHeightFt);
                    // The cache is set after updateHeightDisplay, from the same conversion that
                    // produced the displayed text, so getCurrentHeight can use it while that text
                    // stays unedited.
                    heightCache = UnitUtils.convertHeightFromCm(currentHeightFt, heightValue);
                    if (heightValue == 3) {
                        etFt.selectAll();
                        etFt.requestFocus();
                        updateUnitHighlight(0);
                    } else {
                        etHeight.selectAll();
                        etHeight.requestFocus();
                        updateUnitHighlight(2);
                    }

                }
                AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "切换身高单位", "CM");
            }
        });
        // Same steps as the cm handler, switching to unit 3, which shows the feet and inches
        // fields.
        rlHeightFT.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("----unit---", "" + heightValue);
                if (heightValue != 3) {
                    double currentHeightCm = getCurrentHeight();
                    heightValue = 3;
                    if (mListener != null)
                        mListener.onHeightUnitChanged(heightValue);

                    updateHeightDisplay(currentHeightCm);
                    heightCache = UnitUtils.convertHeightFromCm(currentHeightCm, heightValue);
                    if (heightValue == 3) {
                        etFt.selectAll();
                        etFt.requestFocus();
                        updateUnitHighlight(0);
                    } else {
                        etHeight.selectAll();
                        etHeight.requestFocus();
                        updateUnitHighlight(2);
                    }
                }
                AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "切换身高单位", "IN");
            }
        });

        // Reports onCancelled and then dismisses. Back or outside-touch cancels reach onCancel
        // below instead.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancelled();
                }

                AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "点击CANCEL", "");
                dismissQuietly();
            }
        });

        // Validates weight first; height is checked only when weight passes, and the listener is
        // called only when both pass.
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weight is always parsed from the field here, never taken from weightCache.
                double userWeightLB = getWeightFromInput();
                // Rejects values from 0 up to but not including 44.09, and values above 2200. For
                // example 30 is refused, while 44.09 and 150 pass. Negative results skip this
                // check because of the first comparison.
                if (Double.compare(userWeightLB, 0) >= 0 && (Double.compare(userWeightLB, 44.09) < 0 || Double.compare(userWeightLB, 2200) > 0)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.rp_weight_invalid, Toast.LENGTH_SHORT).show();
                    AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-体重输入不合法");
                } else {
                    // Unlike weight, height comes from getCurrentHeight, so an unedited field uses
                    // heightCache.
                    double userHeightCm = getCurrentHeight();
                    // Rejects values in the range 0 to 20, 20 excluded, and values above 400; for
                    // example 15 is refused and 170 passes.
                    if (Double.compare(userHeightCm, 0) >= 0 && (Double.compare(userHeightCm, 20) < 0 || Double.compare(userHeightCm, 400) > 0)) {
                        Toast.makeText(activity.getApplicationContext(), R.string.rp_height_invalid, Toast.LENGTH_SHORT).show();
                        AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-身高输入不合法");
                    } else {
                        AnalyticsUtils.trackEvent(activity, "身高体重输入对话框", "点击NEXT", "成功");
                        if (mListener != null) {
                            // Both values go to the listener exactly as parseWeight and
                            // getCurrentHeight returned them.
                            mListener.onInputConfirmed(userWeightLB, userHeightCm);
                        }
                        dismissQuietly();
                    }
                }
            }
        });
        updateUnitHighlight(9); // 9 matches no field, so every field loses focus
    }

    /**
     * Any exception thrown by dismiss is printed and swallowed, so the click handlers never crash
     * on it.
     */
    private void dismissQuietly() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHeightDisplay(double cm) {
        // The centimetre layout is shown first as the default; only unit 3 swaps it for the feet
        // and inches layout.
        llHeightCM.setVisibility(View.VISIBLE);
        llHeightFI.setVisibility(View.GONE);
        if (heightValue == 3) {
            llHeightCM.setVisibility(View.GONE);
            llHeightFI.setVisibility(View.VISIBLE);
            double heightInCm = UnitUtils.convertHeightFromCm(cm, heightValue);
            // The raw Pair is cast to Integer and Double, so splitFeetInches must return exactly
            // those boxed types or a ClassCastException follows.
            Pair pair = UnitUtils.splitFeetInches(heightInCm);
            int ft = (Integer) pair.first;
            double in = (Double) pair.second;
            // For a pair of 5 and 7.5, the feet field shows "5 ft", the inches field shows "7.5
            // in", and mTextFi becomes "5 ft7.5 in".
            mTextFi = ft + " " + getString(R.string.rp_ft);
            String text = in + " " + getString(R.string.rp_in);
            mTextFi += text;
            etFt.setText(ft + " " + getString(R.string.rp_ft));
            etIn.setText(in + " " + getString(R.string.rp_in));
        } else {
            // Any unit other than 3 is shown in the single field with two decimals and the cm
            // label, whichever of 0, 1 or 2 it is.
            String text = UnitUtils.formatDecimal(2, UnitUtils.convertHeightFromCm(cm, heightValue)) + " " + getString(R.string.rp_cm);
            etHeight.setText(text);
            mTextFi = text;
        }

    }

    private double getWeightFromInput() {
        String weightGet = etWeight.getText().toString();
        // Trimming here matches the trimmed text that getCurrentWeight compares with mTextLb.
        return parseWeight(weightGet.trim());
    }

    private double parseWeight(String weightGet) {
        double userWeightLB = 0;
        try {
            // Both unit labels are removed, so the text parses no matter which label it carries.
            weightGet = weightGet.replace(getString(R.string.rp_kg), "").replace(getString(R.string.rp_lb), "").trim();
            // An empty field or a lone dot counts as 0 instead of failing the parse.
            if (weightGet.equals("") || weightGet.equals(".")) {
                weightGet = "0";
            }
            double weightValue1 = Double.parseDouble(weightGet);
            // The number is converted from the unit currently selected; on a NumberFormatException
            // the method returns 0.
            userWeightLB = UnitUtils.convertWeightToLb(weightValue1, this.weightValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return userWeightLB;
    }

    /**
     * Uses the cached weight while the field still shows the text last written for it,
     * otherwise parses the field.
     */
    private double getCurrentWeight() {
        double currentWeightLB;
        String weightGet = etWeight.getText().toString().trim();
        if (mTextLb.compareTo(weightGet) == 0) {
            currentWeightLB = UnitUtils.convertWeightToLb(weightCache, this.weightValue);
        } else {
            currentWeightLB = parseWeight(weightGet);
        }
        return currentWeightLB;
    }

    /**
     * 0 maps to the lb label and every other value to kg.
     */
    private String getWeightUnitLabel(int unit) {
        String label;

        if (unit == 0) {
            label = getString(R.string.rp_lb);
        } else {
            label = getString(R.string.rp_kg);
        }
        return label;
    }

    /**
     * The argument is the field that keeps focus: 0 feet, 1 inches, 2 centimetres, 3 weight. Any
     * other value clears all four. It then recolours the selected unit white on the "on"
     * background and the other grey.
     */
    private void updateUnitHighlight(int from) {
        if (from != 0) {
            etFt.clearFocus();

        }
        if (from != 1) {
            etIn.clearFocus();
        }
        if (from != 2) {
            etHeight.clearFocus();
        }
        if (from != 3) {
            etWeight.clearFocus();
        }
        // Weight units other than 0 or 1 leave the button colours as they were.
        switch (weightValue) {
            case 0:
                tvWeightLB.setTextColor(Color.parseColor("#FFFFFF"));
                tvWeightLB.setBackgroundResource(R.drawable.rp_bg_unit_on);
                tvWeightKG.setTextColor(Color.parseColor("#979797"));
                tvWeightKG.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
                tvWeightKG.setTextColor(Color.parseColor("#FFFFFF"));
                tvWeightKG.setBackgroundResource(R.drawable.rp_bg_unit_on);
                tvWeightLB.setTextColor(Color.parseColor("#979797"));
                tvWeightLB.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
        // Units 0 and 2 highlight the cm button, while 1 and 3 highlight the ft button.
        switch (heightValue) {
            case 0:
            case 2:
                tvHeightCM.setTextColor(Color.parseColor("#FFFFFF"));
                tvHeightCM.setBackgroundResource(R.drawable.rp_bg_unit_on);
                tvHeightFT.setTextColor(Color.parseColor("#979797"));
                tvHeightFT.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
            case 3:
                tvHeightFT.setTextColor(Color.parseColor("#FFFFFF"));
                tvHeightFT.setBackgroundResource(R.drawable.rp_bg_unit_on);
                tvHeightCM.setTextColor(Color.parseColor("#979797"));
                tvHeightCM.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
    }

    /**
     * Reads the visible height fields under the current unit and returns the result of
     * convertHeightToCm.
     */
    private double getHeightFromInputs() {
        double heightGetCm = 0;
        try {
            if (heightValue == 3) {
                String ftStr = etFt.getText().toString().trim();
                ftStr = ftStr.replace(getString(R.string.rp_ft), "").trim();
                if (ftStr.equals("") || ftStr.equals(".")) {
                    ftStr = "0";
                }
                // Feet must be a whole number; a decimal here throws, and the whole result falls
                // back to 0.
                int ft = Integer.parseInt(ftStr);
                String inStr = etIn.getText().toString().trim();
                inStr = inStr.replace(getString(R.string.rp_in), "").trim();
                if (inStr.equals("") || inStr.equals(".")) {
                    inStr = "0";
                }
                double in = Double.parseDouble(inStr);
                // Total inches: 5 ft and 7.5 in gives 7.5 + 5 × 12 = 67.5, which is then passed to
                // convertHeightToCm with unit 3.
                heightGetCm = in + ft * 12;
            } else {
                String heightGet = etHeight.getText().toString().trim();
                heightGet = heightGet.replace(getString(R.string.rp_cm), "").trim();
                if (heightGet.equals("") || heightGet.equals(".")) {
                    heightGet = "0";
                }
                heightGetCm = Double.parseDouble(heightGet);

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // After a parse failure, 0 is still passed through the conversion.
        return UnitUtils.convertHeightToCm(heightGetCm, heightValue);
    }

    /**
     * Uses the cached height while the fields still show the text last written for them,
     * otherwise parses the fields.
     */
    private double getCurrentHeight() {
        double currentHeightFt;
        String ftGet;
        if (heightValue == 3) {
            ftGet = etFt.getText().toString().trim();
            // Joins the trimmed feet and inches texts, for example "5 ft" and "7.5 in" into "5
            // ft7.5 in", to compare with mTextFi.
            ftGet += etIn.getText().toString().trim();
        } else {
            ftGet = etHeight.getText().toString().trim();
        }
        if (mTextFi.compareTo(ftGet) == 0) {
            currentHeightFt = UnitUtils.convertHeightToCm(heightCache, heightValue);
        } else {
            currentHeightFt = getHeightFromInputs();
        }
        return currentHeightFt;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null)
            mListener.onCancelled();
    }

    @Override
    public void onDestroyView() {
        if (mListener != null)
            mListener = null;
        super.onDestroyView();
    }

    /**
     * Implemented by the caller and passed in through configure.
     */
    public interface InputListener {
        /**
         * Receives the parseWeight result and the getCurrentHeight result, only after both pass
         * the range checks.
         */
        void onInputConfirmed(double weight, double height);

        void onWeightUnitChanged(int weightUnit);

        void onHeightUnitChanged(int heightUnit);

        void onCancelled();

    }

}
