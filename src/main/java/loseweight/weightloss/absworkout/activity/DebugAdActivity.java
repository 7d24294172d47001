/*
 * Debug screen listing three ad config groups (card, banner, full), each row showing the names
 * currently enabled. Tapping a row opens a multi-choice dialog over that group's AdConfig name and
 * enabled arrays. Each toggle writes straight into the enabled array, rebuilds a bracketed list of
 * checked ids into one AdConfig string field, and reloads the rows. onResume also reloads the
 * rows, so the details follow AdConfig when the screen returns.
 */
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

public class DebugAdActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView settingList;
    private SettingListAdapter adapter;
    /**
     * The adapter receives this same list. loadItems clears and refills it in place and then
     * notifies, so no new adapter is needed.
     */
    private ArrayList<ReminderSettings> items = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must come first because setupList uses settingList. onResume runs after
        // onCreate, so the adapter exists when loadItems notifies it.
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
    public void setToolbar() {
        getSupportActionBar().setTitle("DEBUG ads");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
     * These titles also act as keys in onItemClick and showChoiceDialog, so renaming one means
     * changing all three places.
     */
    private void loadItems() {
        items.clear();
        ReminderSettings item = new ReminderSettings();
        item.setType(0);
        item.setTitle("CardAds Config");
        item.setDetail(joinChecked(AdConfig.adTypeNames, AdConfig.adTypeEnabled));
        items.add(item);

        item = new ReminderSettings();
        item.setType(0);
        item.setTitle("BannerAds Config");
        item.setDetail(joinChecked(AdConfig.bannerTypeNames, AdConfig.bannerTypeEnabled));
        items.add(item);

        item = new ReminderSettings();
        item.setType(0);
        item.setTitle("FullAds Config");
        item.setDetail(joinChecked(AdConfig.interstitialTypeNames, AdConfig.interstitialTypeEnabled));
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the names whose flag is true with commas. Example: texts {"A","B","C"} with checks
     * {true,false,true} gives "A,C"; no checks gives "". checks must be at least as long as texts.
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
        String label = items.get(position).getTitle();

        if ("CardAds Config".equals(label)) {
            showChoiceDialog("CardAds Config", AdConfig.adTypeNames, AdConfig.adTypeEnabled, AdConfig.adTypeIds);
        } else if ("BannerAds Config".equals(label)) {
            showChoiceDialog("BannerAds Config", AdConfig.bannerTypeNames, AdConfig.bannerTypeEnabled, AdConfig.bannerTypeIds);
        } else if ("FullAds Config".equals(label)) {
            showChoiceDialog("FullAds Config", AdConfig.interstitialTypeNames, AdConfig.interstitialTypeEnabled, AdConfig.interstitialTypeIds);
        }
    }

    /**
     * checks is the AdConfig array itself, so each toggle changes AdConfig's enabled flags at
     * once. tags must line up index by index with checks, and key chooses which AdConfig string
     * receives the result.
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
                        // Example: tags {"x","y"} both checked gives "[x,y]"; nothing checked
                        // gives "[]".
                        if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        builder.append("]");
                        if (key.equals("CardAds Config")) {
                            AdConfig.adOverrideJson = builder.toString();
                        } else if (key.equals("BannerAds Config")) {
                            AdConfig.adJsonCache = builder.toString();
                        } else if (key.equals("FullAds Config")) {
                            AdConfig.interstitialJsonCache = builder.toString();
                        }
                        // Refreshes the row details while the dialog is still open.
                        loadItems();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
