package loseweight.weightloss.absworkout.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AdConfig;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.R;

import unnamed.ReminderSettings;
import unnamed.SettingListAdapter;

/**
 * Debug list of the three AdConfig ad groups. Tapping a row opens a multi-choice dialog that
 * writes the ticks straight into AdConfig's checked arrays and rebuilds the matching config
 * string.
 */
public class DebugAdActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView settingList;
    private SettingListAdapter adapter;
    private ArrayList<ReminderSettings> items = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        setupList();
    }

    @Override
    public String getPageName() {
        return "DebugAdActivity";
    }


    private void bindViews() {
        settingList = (ListView) findViewById(R.id.setting_list);
    }

    private void setupList() {
        adapter = new SettingListAdapter(this, items);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the rows show the current AdConfig state.
        loadItems();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_debug;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initActionBar() {
        getSupportActionBar().a("DEBUG ads");
        getSupportActionBar().a(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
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

    /**
     * onItemClick and showChoiceDialog match rows by these exact labels, so a renamed label must
     * be renamed there too.
     */
    private void loadItems() {
        items.clear();
        ReminderSettings item = new ReminderSettings();
        item.setMinute(0);
        item.setLabel("CardAds Config");
        item.setMessage(joinChecked(AdConfig.cardAdsNames, AdConfig.cardAdsChecked));
        items.add(item);

        item = new ReminderSettings();
        item.setMinute(0);
        item.setLabel("BannerAds Config");
        item.setMessage(joinChecked(AdConfig.bannerAdsNames, AdConfig.bannerAdsChecked));
        items.add(item);

        item = new ReminderSettings();
        item.setMinute(0);
        item.setLabel("FullAds Config");
        item.setMessage(joinChecked(AdConfig.fullAdsNames, AdConfig.fullAdsChecked));
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the names whose flag is set with commas and no trailing comma. [A,B,C] with
     * [true,false,true] gives "A,C", and nothing checked gives "". checks must be at least as long
     * as texts.
     */
    private String joinChecked(String[] texts, boolean[] checks) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            if (checks[i]) {
                builder.append(texts[i]);
                builder.append(",");
            }
        }
        if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String label = items.get(position).getLabel();

        if ("CardAds Config".equals(label)) {
            showChoiceDialog("CardAds Config", AdConfig.cardAdsNames, AdConfig.cardAdsChecked, AdConfig.cardAdsTags);
        } else if ("BannerAds Config".equals(label)) {
            showChoiceDialog("BannerAds Config", AdConfig.bannerAdsNames, AdConfig.bannerAdsChecked, AdConfig.bannerAdsTags);
        } else if ("FullAds Config".equals(label)) {
            showChoiceDialog("FullAds Config", AdConfig.fullAdsNames, AdConfig.fullAdsChecked, AdConfig.fullAdsTags);
        }
    }

    /**
     * The dialog edits checks in place, so the same AdConfig array is both shown and changed. key
     * selects which config field receives the result.
     */
    private void showChoiceDialog(final String key, final String[] texts, final boolean[] checks,
                                  final String[] tags) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMultiChoiceItems(texts, checks,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checks[which] = isChecked;
                        // rebuild the config as "[tag1,tag2,...]" from the checked entries
                        StringBuilder builder = new StringBuilder();
                        builder.append("[");
                        for (int i = 0; i < tags.length; i++) {
                            if (checks[i]) {
                                builder.append(tags[i]);
                                builder.append(",");
                            }
                        }
                        // For tags x and y checked this gives "[x,y]". With none checked it gives
                        // "[]", since the last char is then '['.
                        if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        builder.append("]");
                        if (key.equals("CardAds Config")) {
                            AdConfig.cardAdsConfig = builder.toString();
                        } else if (key.equals("BannerAds Config")) {
                            AdConfig.bannerAdsConfig = builder.toString();
                        } else if (key.equals("FullAds Config")) {
                            AdConfig.fullAdsConfig = builder.toString();
                        }
                        // Refreshes the row summaries while the dialog stays open.
                        loadItems();
                    }
                }).c();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
