/*
 * Lets the user pick the weight unit and the height unit stored through PrefsHelper. initData
 * shows the current choices. Tapping a row opens a single-choice dialog preselected from the
 * stored value. Picking an item saves it, dismisses the dialog and refreshes that row's label.
 * Both label helpers map a stored 0 to the first option and any other value to the second, and
 * each dialog picks its checked item the same way.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;

import loseweight.weightloss.absworkout.R;

import unnamed.PrefsHelper;

public class UnitActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout weightLayout;
    private LinearLayout heightLayout;
    private TextView weightText;
    private TextView heightText;

    @Override
    public String getPageName() {
        return "单位选择页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unit;
    }

    @Override
    public void initViews() {
        weightLayout = (LinearLayout) findViewById(R.id.ly_weight_unit);
        heightLayout = (LinearLayout) findViewById(R.id.ly_height_unit);
        weightText = (TextView) findViewById(R.id.tv_weight_unit);
        heightText = (TextView) findViewById(R.id.tv_height_unit);
    }

    @Override
    public void initData() {
        weightLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightText.setText(getWeightUnitText());
        heightText.setText(getHeightUnitText());
    }

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(getString(R.string.set_units));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The weight choices are index 0 for lbs and index 1 for kg.
        if (v.getId() == R.id.ly_weight_unit) {

            String[] items1 = new String[]{getString(R.string.lbs).toLowerCase(), getString(R.string.kg_small).toLowerCase()};
            // Any stored value other than 0 checks the kg item.
            new ThemedAlertDialog.ThemedAlertDialogBuilder(this).setTitle(getString(R.string.weight_unit)).setSingleChoiceItems(items1, 
                    PrefsHelper.getWeightUnit(UnitActivity.this) == 0 ? 0 : 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // An index of 0 or 1 is stored as is; any other index leaves the preference
                    // unchanged.
                    if (which == 0) {
                        PrefsHelper.setWeightUnit(UnitActivity.this, which);
                    } else if (which == 1) {
                        PrefsHelper.setWeightUnit(UnitActivity.this, which);
                    }
                    // A failed dismiss is only logged, so the label below is still refreshed.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weightText.setText(getWeightUnitText());
                }
            }).show();
        } else if (v.getId() == R.id.ly_height_unit) {
            // The height choices are index 0 for cm and index 1 for inches.
            String[] items = new String[]{getString(R.string.cm).toLowerCase(), getString(R.string.in).toLowerCase()};
            new ThemedAlertDialog.ThemedAlertDialogBuilder(this).setTitle(getString(R.string.height_unit)).setSingleChoiceItems(items,
                    PrefsHelper.getHeightUnit(this) == 0 ? 0 : 1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                PrefsHelper.setHeightUnit(UnitActivity.this, which);
                            } else if (which == 1) {
                                // Inches are stored as 3, not as the item index; getHeightUnitText
                                // and the dialog preselection treat any non-zero value as inches.
                                PrefsHelper.setHeightUnit(UnitActivity.this, 3);
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            heightText.setText(getHeightUnitText());
                        }
                    }).show();
        }
    }

    private String getWeightUnitText() {
        // A stored 0 means lbs and anything else means kg; the kg label here uses R.string.kg,
        // while the dialog lists R.string.kg_small.
        String weightUnitText = String.valueOf(PrefsHelper.getWeightUnit(UnitActivity.this) == 0 ?
                getString(R.string.lbs) : getString(R.string.kg)).toLowerCase();
        return weightUnitText;
    }

    private String getHeightUnitText() {
        // A stored 0 gives cm, and any other value, such as the 3 saved for inches, gives in.
        String heightUnitText = (PrefsHelper.getHeightUnit(this) == 0 ? getString(R.string.cm).toLowerCase() : getString(R.string.in).toLowerCase()).toLowerCase();
        return heightUnitText;
    }
}
