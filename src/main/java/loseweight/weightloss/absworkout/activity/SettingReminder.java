/*
 * Hosts a reminder-time fragment under a toolbar with Up enabled. When started with the
 * "from_notification" extra, it logs an analytics event that carries the device language and the
 * stored reminder tip. On Up or Back it first launches LWIndexActivity if that activity is not
 * running, so leaving the page lands back in the app.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import java.util.Locale;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;

import unnamed.FragmentUtils;
import unnamed.PrefsHelper;
import unnamed.ReminderFragment;

public class SettingReminder extends BaseActivity {
    /**
     * Read once in onCreate and checked by both exit paths.
     */
    private boolean fromNotification = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (fromNotification) {
            // Any failure while reading the locale or the preference is only logged, so tracking
            // never stops the page from opening.
            try {
                Locale locale = getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                // Falls back to an empty string when no tip has been stored.
                String remindContent = PrefsHelper.getString(this, "curr_reminder_tip", "");
                AnalyticsUtils.trackEvent(this, "新提醒", "点击setting" + language, remindContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPageName() {
        return "定时设定页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_setting;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // Replaces whatever is in the frame container with a new ReminderFragment tagged
        // "ReminderFragment".
        FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.frameLayout,
                new ReminderFragment(), "ReminderFragment");
    }

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(getString(R.string.remind_time_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reopens the index screen only after a notification launch and only when
            // LWIndexActivity's static flag says it is not running; it then finishes in every case
            // and consumes the event.
            if (fromNotification && !LWIndexActivity.isActivityRunning) {
                Intent intent = new Intent(this, LWIndexActivity.class);
                intent.putExtra(LWIndexActivity.fromDesktopTag, false);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back follows the same rule as Up and returns true, so the default back handling
            // never runs.
            if (fromNotification && !LWIndexActivity.isActivityRunning) {
                Intent intent = new Intent(this, LWIndexActivity.class);
                intent.putExtra(LWIndexActivity.fromDesktopTag, false);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
