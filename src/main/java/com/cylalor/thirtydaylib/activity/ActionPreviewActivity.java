/*
 * Shows one exercise picked from a serialized list. BaseActivity's onCreate runs findViews, then
 * initData, then setToolbar, so the views are bound before initData fills them and info is set
 * before setToolbar reads its title. initData looks up both the description tip and the frame list
 * by the exercise's id, and the animation starts only when frames exist for that id; onDestroy
 * then releases the player.
 */
package com.cylalor.thirtydaylib.activity;

import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.ActionPlayer;
import com.cylalor.thirtydaylib.utils.ExerciseMaps;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;

import unnamed.ActionList;
import unnamed.ExerciseInfo;

/**
 * Shows one exercise of the list handed on by ExerciseListFragment ("action_list", "pos"): its
 * title, its picture frames as an animation and its description.
 */
public class ActionPreviewActivity extends BaseActivity {

    private ImageView actionImage;
    private TextView descriptionText;
    private ActionPlayer actionPlayer;
    private ExerciseInfo info;

    @Override
    public String getPageName() {
        return "动作预览页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_action_preview;
    }

    @Override
    public void findViews() {
        actionImage = (ImageView) findViewById(R.id.iv_action);
        descriptionText = (TextView) findViewById(R.id.tv_description);
    }

    @Override
    public void initData() {
        ArrayList<ExerciseInfo> list = (ArrayList<ExerciseInfo>) getIntent().getSerializableExtra("action_list");
        // A missing "pos" extra falls back to 0, the first exercise of the list.
        info = list.get(getIntent().getIntExtra("pos", 0));
        descriptionText.setText(ExerciseMaps.getExerciseTips(this).get(info.id));
        ActionList frames = ThirtyDayManager.getInstance(this).loadLevels("td_body/actionImages.json").get(info.id);
        // Exercises with no entry in the frames JSON leave actionPlayer null, which is why
        // onDestroy checks it.
        if (frames != null) {
            actionPlayer = new ActionPlayer(this, actionImage, frames,
                    ThirtyDayUtils.dpToPx(this, 300), ThirtyDayUtils.dpToPx(this, 260));
            actionPlayer.showFirstFrame();
            actionPlayer.setPaused(false);
        }
    }

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(info.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the page, and the item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (actionPlayer != null) {
            actionPlayer.destroy();
        }
        super.onDestroy();
    }
}
