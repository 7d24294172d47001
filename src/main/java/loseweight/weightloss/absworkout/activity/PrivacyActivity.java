/*
 * Privacy screen with two rows. One opens a page through PageUtils with a title string and the
 * primary color. The other opens the ConsentManager settings, sized to the root layout's height.
 * The base-class hooks supply the layout, views and toolbar, and the toolbar's home item closes
 * the screen.
 */
package loseweight.weightloss.absworkout.activity;

import absworkout.bellyfatworkout.waistworkout.abdominalworkout.R;

import crypto.StringCipher;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import consent.ConsentManager;

public final class PrivacyActivity extends base.BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initViews() {
        findViewById(R.id.rl_personal_data).setOnClickListener(view -> onPersonalDataClick(this, view));
        findViewById(R.id.rl_personalized_ads).setOnClickListener(view -> onPersonalizedAdsClick(this, view));
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Consent state is restored only when the activity is being recreated. It happens before
        // the base class's onCreate runs.
        if (savedInstanceState != null) {
            ConsentManager.helper.onRestore(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initToolbar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.u(getString(2131755189));
            supportActionBar.s(true);
        }
    }

    private static final void onPersonalDataClick(PrivacyActivity activity, View view) {
        com.cylalor.thirtydaylib.utils.PageUtils.open(activity, activity.getString(2131755056), activity.getResources().getColor(R.color.colorPrimary), StringCipher.decrypt("", ""));
    }

    private static final void onPersonalizedAdsClick(PrivacyActivity activity, View view) {
        // The height is read at click time, after layout has run, rather than in initViews, where
        // it could still be zero before the first layout pass.
        ConsentManager.helper.showSettings(activity, activity.findViewById(R.id.parent_cl).getHeight(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other menu item falls through to the base class.
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public String getScreenName() {
        return StringCipher.decrypt("", "");
    }
}
