/*
 * Shows the reminder settings screen by placing ReminderSettingFragment into the frame layout.
 * When launched with a boolean extra set, it copies a stored JSON preference string into a file
 * whose name ends with the device language. When the user leaves through the back key or the
 * toolbar home item, it first opens LWIndexActivity if that activity is not alive. Both exit paths
 * finish this activity and consume the event.
 */
package loseweight.weightloss.absworkout.activity;

import absworkout.bellyfatworkout.waistworkout.abdominalworkout.R;

import crypto.StringCipher;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cylalor.thirtydaylib.utils.FileUtils;

import fragment.ReminderSettingFragment;

import loseweight.weightloss.absworkout.LWIndexActivity;

import util.FragmentUtils;
import util.PrefsUtils;

public class SettingReminderActivity extends base.BaseActivity {
    /**
     * True only when the launching intent carried the boolean extra. It is read once in onCreate
     * and used by both exit handlers.
     */
    private boolean fromReminder = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_setting;
    }

    @Override
    public void initViews() {
        FragmentUtils.add(getSupportFragmentManager(),
                R.id.frameLayout, new ReminderSettingFragment(), StringCipher.decrypt("", ""));
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to false, so the copy step and the index relaunch are skipped.
        fromReminder = getIntent().getBooleanExtra(StringCipher.decrypt("", ""), false);

        if(fromReminder) {
            // Any failure while saving is printed and ignored, so the screen still opens.
            try {
                // The language code, for example "en" for an English locale, is added to the file
                // name, so each language gets its own file.
                String lang = getResources().getConfiguration().locale.getLanguage();
                String json = PrefsUtils.getString(this, StringCipher.decrypt("", ""), "");
                FileUtils.save(this, StringCipher.decrypt("", ""), StringCipher.decrypt("", "") + lang, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both initializers run on every creation, whether or not the extra was set.
        startup.StartupInitializer.init(this);
        launch.LaunchInitializer.init(this);
    }

    @Override
    public void initToolbar() {
        getSupportActionBar().u(getString(2131755296));
        getSupportActionBar().s(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Relaunching the index activity with its flag extra set to false gives the user a
            // screen to land on instead of leaving the app.
            if (fromReminder && !LWIndexActivity.isAlive) {
                Intent intent = new Intent(this, LWIndexActivity.class);
                intent.putExtra(LWIndexActivity.EXTRA_FLAG, false);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This mirrors the back-key branch in onKeyDown, so the two need to change together.
            if (fromReminder && !LWIndexActivity.isAlive) {
                Intent intent = new Intent(this, LWIndexActivity.class);
                intent.putExtra(LWIndexActivity.EXTRA_FLAG, false);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return StringCipher.decrypt("", "");
    }
}
