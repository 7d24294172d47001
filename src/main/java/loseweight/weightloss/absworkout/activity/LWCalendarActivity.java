/*
 * Shows the workout report screen: it places a ReportsFragment into the layout's frame and shows
 * the calendar ad card in its own container. Leaving by the toolbar up arrow or the hardware back
 * key logs an analytics event tagged with its source, opens the index activity and finishes this
 * one. The media-permission callbacks and findViews do nothing here.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.ads.CalendarAdManager;
import unnamed.FragmentUtils;
import unnamed.ReportsFragment;

/**
 * 日历页
 */
public class LWCalendarActivity extends MediaPermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPermissionDenied() {

    }

    @Override
    protected void onPermissionGranted() {

    }

    @Override
    public String getPageName() {
        return "Lose Weight日历页";
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_calendar;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initViews() {
        // A new fragment is created on each call, and the "ReportsFragment" tag is passed along so
        // the fragment can be found again by that tag.
        ReportsFragment reportsFragment = new ReportsFragment();
        FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.frameLayout, reportsFragment,
                "ReportsFragment");
        // The calendar card preloaded by the index page.
        CalendarAdManager.getInstance().showAd(this, (ViewGroup) findViewById(R.id.ad_calendar));
    }

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(getString(R.string.report));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow gets the "左上角" label and the back key gets "硬件返回". That way the two exits
        // can be told apart in analytics, even though both do the same thing.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsUtils.trackEventWithValue(this, "LWCalendarActivity", "点击返回", "左上角", 10);
            returnToIndex();
        }
        // The super call still runs after returnToIndex, so the base class sees the item as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsUtils.trackEventWithValue(this, "LWCalendarActivity", "点击返回", "硬件返回", 10);
            returnToIndex();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Instead of relying on the back stack, this starts the index activity explicitly and then
     * finishes this one, so the index page is shown on every exit.
     */
    private void returnToIndex() {
        Intent intent1 = new Intent(this, LWIndexActivity.class);
        this.startActivity(intent1);
        this.finish();
    }

}
