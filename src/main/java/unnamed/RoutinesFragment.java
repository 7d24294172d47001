/*
 * Lists two fixed routines, morning and sleep, and opens the chosen one. Each row shows a cover,
 * an icon, a workout count and a duration. A tap loads that routine's plan through
 * ThirtyDayManager, stores a negative marker under "tag_day_pos", starts LWActionIntroActivity
 * with the plan's steps and finishes the host activity. A card ad comes from the CardAdManager
 * singleton across the whole lifecycle: it is loaded and shown in initData, resumed and paused
 * with the fragment, and released and hidden on destroy. initViews must run before initData,
 * because initData uses listView and adContainer.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import loseweight.weightloss.absworkout.base.BaseFragment;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.LinearLayoutForListView;
import com.obrobex.firebase_analytics.EventLogger;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.LWActionIntroActivity;

public class RoutinesFragment extends BaseFragment {
    private LinearLayoutForListView listView;
    private BaseViewHolderAdapter<RoutineItem> adapter;
    private CardView adContainer;

    /**
     * Row order matters: index 0 must be the morning routine and index 1 the sleep routine,
     * because onItemClick chooses the plan by position.
     */
    private ArrayList<RoutineItem> routines = new ArrayList<>();


    private boolean reloadPending = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_routines;
    }

    @Override
    public void initViews() {
        listView = (LinearLayoutForListView) findView(R.id.listview);
        adContainer = (CardView) findView(R.id.ly_card_ad_container);

    }

    @Override
    public void initData() {
        if (!isAdded()) return;
        CardAdManager.getInstance().loadAd(getActivity());

        // The ids -2 and -3 match the pos markers written in onItemClick. initData does not clear
        // this list first, so each call appends another pair of rows.
        routines.add(new RoutineItem(-2, R.drawable.cover_morning, R.drawable.ic_morning, getString(com.cylalor.thirtydaylib.R.string.morning), 10, 355000L, 0));
        routines.add(new RoutineItem(-3, R.drawable.cover_sleep, R.drawable.ic_sleep, getString(com.cylalor.thirtydaylib.R.string.sleep_workout), 13, 520000L, 0));

        adapter = new BaseViewHolderAdapter<RoutineItem>(getActivity(), routines, R.layout.item_rontines) {
            @Override
            public void bindView(ViewHolder2 holder, RoutineItem item, int position) {
                // getString needs an attached fragment, so binding stops early once the fragment
                // is detached or the item is null.
                if (!RoutinesFragment.this.isAdded() || item == null) return;
                TextView tv_title = (TextView) holder.findView(R.id.tv_title);
                tv_title.setText(item.title);

                TextView tv_workout = (TextView) holder.findView(R.id.text_total_workouts);
                // For workoutCount 10, this produces "- 10 " followed by the workouts string.
                tv_workout.setText("- " + item.workoutCount + " " + getString(R.string.workouts));

                TextView tv_duration = (TextView) holder.findView(R.id.text_total_times);
                tv_duration.setText("- " + ThirtyDayUtils.formatTime(item.totalTime) + " " + getString(com.zj.ui.resultpage.R.string.rp_duration));

                // Image failures are caught and logged. The title and text set above still show,
                // and one bad row does not break binding.
                try {
                    Glide.with(getActivity()).load(item.coverRes).into((ImageView) holder.findView(com.cylalor.thirtydaylib.R.id.iv_cover));
                    ((ImageView) holder.findView(com.cylalor.thirtydaylib.R.id.iv_icon)).setImageResource(item.iconRes);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClick(View arg0, Object clickObj, int position) {
                if (!RoutinesFragment.this.isAdded()) return;
                ArrayList<Workout> workouts = null;
                // Any position other than 0 or 1 leaves workouts null, so nothing is launched.
                int pos = -2;
                if (position == 0) { // Morning
                    EventLogger.logEvent(getActivity(), "routines", "morning");
                    workouts = ThirtyDayManager.getInstance(getActivity()).loadPlans("td_body/m");
                    pos = -2;
                } else if (position == 1) { // Sleep
                    EventLogger.logEvent(getActivity(), "routines", "sleep");
                    pos = -3;
                    workouts = ThirtyDayManager.getInstance(getActivity()).loadPlans("td_body/s");
                }
                // Only the first plan returned by loadPlans is opened. An empty or null result
                // does nothing.
                if (workouts != null && workouts.size() > 0) {
                    Workout workout = workouts.get(0);
                    if (workout != null) {
                        // Stores -2 or -3 under the same key WorkoutFragment.openDay fills with a
                        // day index, so a negative value marks a routine rather than a day.
                        AppPrefs.putInt2(getActivity(), "tag_day_pos", pos);
                        Intent intent = new Intent(getActivity(), LWActionIntroActivity.class);
                        intent.putExtra(LWActionIntroActivity.KEY_LIST, workout.steps);
                        intent.putExtra(LWActionIntroActivity.KEY_IS_STRETCH, true);
                        // The marker is sent as text, for example "-3" for the sleep routine.
                        intent.putExtra(LWActionIntroActivity.KEY_NAME, pos + "");
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        // The label comes from pos: -2 gives MORNING, and anything else gives
                        // SLEEP.
                        AnalyticsUtils.trackEvent(getActivity(), "routine", pos == -2 ? "MORNING" : "SLEEP", "");
                    }
                }
            }
        });

        // Shows the card after loadAd was started at the top of initData.
        loadAdCard();
        reloadPending = false;
    }

    @Override
    public void onResume() {
        // The shared ad manager follows this fragment's resume and pause.
        CardAdManager.getInstance().resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        CardAdManager.getInstance().pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // release needs an activity, so it is skipped when detached. hide runs either way.
        if (null != getActivity()) {
            CardAdManager.getInstance().release(getActivity());
        }
        CardAdManager.getInstance().hide();
        super.onDestroy();
    }

    private void loadAdCard() {
        if (!isAdded()) return;
        CardAdManager.getInstance().showAd(getActivity(), adContainer);
    }


}
