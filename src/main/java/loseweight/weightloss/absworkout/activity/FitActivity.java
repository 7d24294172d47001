/*
 * Settings screen for two health fields, gender and date of birth, both stored in AppPrefs.
 * loadItems rebuilds the row list from the stored values. A tap on a row, identified by its string
 * resource id, opens either a single-choice gender dialog or a DateDialogFragment. Each choice
 * writes AppPrefs, reloads the rows and notifies the adapter.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.views.DateDialogFragment;

import unnamed.ReminderSettings;
import unnamed.SimpleSettingAdapter;

public class FitActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView settingList;
    private SimpleSettingAdapter adapter;
    /**
     * Shared with the adapter; loadItems refills it in place, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ReminderSettings> items = new ArrayList<>();

    @Override
    public String getPageName() {
        return "设置中健康数据页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_google_fit;
    }

    @Override
    public void findViews() {
        settingList = (ListView) findViewById(R.id.setting_list);
    }

    /**
     * Needs settingList from findViews. Rows are loaded before the adapter is created so the first
     * display already has content.
     */
    @Override
    public void initViews() {
        loadItems();
        adapter = new SimpleSettingAdapter(this, items);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }

    private void loadItems() {
        items.clear();
        ReminderSettings gender = new ReminderSettings();
        gender.setType(0);
        // Row ids are string resource ids, and onItemClick compares against them to tell the rows
        // apart.
        gender.setId(R.string.gender);
        gender.setTitle(getString(R.string.gender));
        // Stored as 1 for male and 2 for female, with 2 as the default; any value other than 1 is
        // shown as female.
        int genderValue = AppPrefs.getIntValue(FitActivity.this, "user_gender", 2);
        if (genderValue == 1) {
            gender.setDetail(getString(R.string.male));
        } else {
            gender.setDetail(getString(R.string.female));
        }
        items.add(gender);

        ReminderSettings birthday = new ReminderSettings();
        birthday.setType(0);
        birthday.setId(R.string.date_of_birth);
        birthday.setTitle(getString(R.string.date_of_birth));
        // default birth date: 1990-01-01 00:00:00.000
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 1990);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The 1990 default is used only when nothing is stored. The value passes through
        // DateUtils.toLocalTime before it is formatted as yyyy-MM-dd.
        long time = AppPrefs.getLong2(FitActivity.this, "user_birth_date", DateUtils.getDayStart(c.getTimeInMillis()));
        time = DateUtils.toLocalTime(time);
        birthday.setDetail(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
        items.add(birthday);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end of the row list is ignored.
        if (position >= items.size()) {
            return;
        }
        ReminderSettings item = items.get(position);
        // Despite its name, this holds the row id, not an hour.
        int hour = item.getId();
        if (hour == R.string.gender) {
            ThemedAlertDialog.ThemedAlertDialogBuilder dialog = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
            // The preselected index is the stored value minus one (1 gives male at 0, 2 gives
            // female at 1), and which + 1 maps the choice back.
            dialog.setSingleChoiceItems(new String[]{getString(R.string.male), getString(R.string.female)},
                    AppPrefs.getIntValue(FitActivity.this, "user_gender", 2) - 1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPrefs.putIntApply(FitActivity.this, "user_gender", which + 1);
                            loadItems();
                            adapter.notifyDataSetChanged();
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            dialog.create();
            dialog.show();
        } else if (hour == R.string.date_of_birth) {
            try {
                DateDialogFragment fragment = new DateDialogFragment();
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, 1990);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // -1 marks an unset date, and in that case the picker starts at the start of the
                // 1990-01-01 day. A stored value is passed to the picker unconverted; only
                // loadItems applies toLocalTime.
                long birthDate = AppPrefs.getLong2(FitActivity.this, "user_birth_date", (long) -1);
                if (birthDate == -1) {
                    fragment.setSelectedDate(DateUtils.getDayStart(c.getTimeInMillis()));
                } else {
                    fragment.setSelectedDate(birthDate);
                }
                fragment.setOnMonthSelectedListener(new DateDialogFragment.OnMonthSelectedListener() {
                    @Override
                    public void onMonthSelected(long millisecond) {
                        // The picked milliseconds are stored as they come; loadItems converts them
                        // for display.
                        AppPrefs.putLong2(FitActivity.this, "user_birth_date", millisecond);
                        loadItems();
                        adapter.notifyDataSetChanged();
                    }
                });
                fragment.show(getSupportFragmentManager(), "DialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(getString(R.string.setting_fit_health_data));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void closeActivity() {
        finish();
    }
}
