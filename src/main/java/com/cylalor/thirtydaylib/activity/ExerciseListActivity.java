/*
 * Hosts an exercise list fragment for one category, whose index comes from the intent. The title
 * is a custom one passed in the intent, or otherwise the category's name. When the manager has a
 * homeClass, the up button and back key return to that home activity instead of simply closing.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;

import unnamed.ExerciseListFragment;

public class ExerciseListActivity extends BaseActivity {

    public static int MODE_FIRST = 0;
    public static int MODE_SECOND = 1;
    public static int MODE_THIRD = 2;
    public static int MODE_FOURTH = 3;
    /**
     * This extra carries the int category index read in initData, not a page name.
     */
    public static String EXTRA_PAGE_NAME = "page_name";
    public static String EXTRA_ACTIVITY_TITLE = "TAG_ACTIVITY_TITLE";
    private int pageIndex;
    private String mActivityTitle = "";

    @Override
    public String getPageName() {
        return "动作预览列表页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_exercise_list;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        pageIndex = getIntent().getIntExtra(EXTRA_PAGE_NAME, 0);
        mActivityTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);

        ExerciseListFragment fragment = new ExerciseListFragment();
        // The category index defaults to 0 when the extra is absent.
        fragment.setCategory(pageIndex);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added rather than replaced, and is committed with state loss allowed,
        // like the other fragment commits in this package.
        transaction.add(R.id.fragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setToolbar() {
        // The category name is looked up before the custom title is checked, so pageIndex must be
        // a valid category index even when a title is passed.
        String title = ThirtyDayManager.getInstance(getApplicationContext()).categories.get(pageIndex).name;
        if (!TextUtils.isEmpty(mActivityTitle)) {
            getSupportActionBar().setTitle(mActivityTitle);
        } else {
            getSupportActionBar().setTitle(title);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Without a homeClass, the up button simply closes this screen.
            if (ThirtyDayManager.getInstance(getApplicationContext()).homeClass != null) {
                returnToHome();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // The back key is consumed here when a homeClass is set, so onBackPressed mostly runs the
        // plain super path.
        if (ThirtyDayManager.getInstance(getApplicationContext()).homeClass != null && key == KeyEvent.KEYCODE_BACK) {
            returnToHome();
            return true;
        }
        return super.onKeyDown(key, event);
    }

    private void returnToHome() {
        // A new home activity is started before this one finishes.
        Intent intent = new Intent(ExerciseListActivity.this, ThirtyDayManager.getInstance(getApplicationContext()).homeClass);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (ThirtyDayManager.getInstance(getApplicationContext()).homeClass != null) {
            returnToHome();
        }
        super.onBackPressed();
    }
}
