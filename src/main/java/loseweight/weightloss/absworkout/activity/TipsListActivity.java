/*
 * Lists the exercise tips the user has unlocked so far and opens the chosen tip in TipsActivity.
 * initData first reads the unlocked count through loadTips, which also sets allTipsShown. It then
 * builds a footer whose text depends on that flag, attaches the adapter over the tips list and
 * wires item clicks. The "comepage" extra received here is passed on unchanged to every
 * TipsActivity launch, whether it starts from a list row or from the toolbar home button.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import loseweight.weightloss.absworkout.R;

import unnamed.BaseViewHolderAdapter;
import unnamed.ExerciseTipsLoader;
import unnamed.ViewHolder2;

public class TipsListActivity extends BaseActivity {

    private ListView listView;
    private List<String> tips = new ArrayList<>();
    private BaseViewHolderAdapter adapter;
    /**
     * Origin page code read from the launching intent, defaulting to 1; this class only forwards
     * it and never interprets it.
     */
    private int comePage;
    /**
     * Set by loadTips when the stored card type is negative; it chooses which footer message is
     * shown.
     */
    private boolean allTipsShown;

    @Override
    public String getPageName() {
        return "TipsList页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tips_list;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.tips_list);
    }

    @Override
    public void initData() {
        pageFlag = false;
        comePage = getIntent().getIntExtra("comepage", 1);
        // Must run before the footer text is chosen, since it sets allTipsShown.
        loadTips();
        // The footer message is followed by a space and a single character built from a Unicode
        // code point with Character.toChars.
        View view = LayoutInflater.from(this).inflate(R.layout.butt_item_tips_list_footer, null);
        ((TextView) view.findViewById(R.id.tips_last_body)).setText((allTipsShown ? getResources().getString(R.string.tips_last) : getResources().getString(R.string.tips_always)) +
                " " + new String(Character.toChars(0x1F609)));
        // Passing false as isSelectable keeps the footer from being clicked, so click positions
        // refer only to tip rows. The footer is added before setupAdapter because on platform
        // versions before KitKat, ListView rejects footers added after setAdapter.
        listView.addFooterView(view, null, false);

        setupAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TipsListActivity.this, TipsActivity.class);
                intent.putExtra("comepage", comePage);
                // There is no header view, so the row position is the tip index; for example, the
                // third row sends itemtype 2.
                intent.putExtra("itemtype", position);
                startActivity(intent);
                finish();
            }
        });

        // setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.tips_bg));
        }
    }

    private void loadTips() {
        // The stored value is the index of the last unlocked tip and defaults to 0, so a new user
        // sees one tip.
        int cardType = AppPrefs.getIntValue(TipsListActivity.this, "tips_card_type", 0);
        String[] tipsNames = ExerciseTipsLoader.loadTips(this).names;
        // a negative card type means every tip is shown
        if (cardType < 0) {
            cardType = tipsNames.length - 1;
            allTipsShown = true;
        }

        // The bound is inclusive: a card type of 2 adds names 0, 1 and 2.
        for (int i = 0; i <= cardType; i++) {
            tips.add(tipsNames[i]);
        }
    }

    private void setupAdapter() {
        adapter = new BaseViewHolderAdapter<String>(this, tips, R.layout.butt_item_tips_list) {
            @Override
            public void bindView(ViewHolder2 holder, String item, int position) {
                TextView textView = (TextView) holder.findView(R.id.tips_name_tv);
                LinearLayout llBg = (LinearLayout) holder.findView(R.id.ll_bg);
                // Rows alternate backgrounds: odd positions get tips_bg and even positions get
                // tips_bg_80.
                if (position % 2 == 1) {
                    llBg.setBackgroundColor(TipsListActivity.this.getResources().getColor(R.color.tips_bg));
                } else {
                    llBg.setBackgroundColor(TipsListActivity.this.getResources().getColor(R.color.tips_bg_80));
                }
                // Rows are numbered from 1; for example, position 0 shows "1 / " followed by the
                // first tip name.
                textView.setText((position + 1) + " / " + tips.get(position));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void setToolbar() {
        // The title and back icon are set only when the base class provides a toolbar.
        if (toolbar != null) {
            getSupportActionBar().setTitle(getString(R.string.tips_list));
            toolbar.setNavigationIcon(R.drawable.td_btn_back_w);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes to TipsActivity rather than the previous screen, sends no itemtype
                // extra, and closes this list.
                Intent intent = new Intent(TipsListActivity.this, TipsActivity.class);
                intent.putExtra("comepage", comePage);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
