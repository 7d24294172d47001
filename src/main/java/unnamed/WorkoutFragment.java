/*
 * Builds the main plan screen: a ViewPager of plan cards above a RecyclerView of days.
 * loadWorkoutData fills pagesWorkouts and pagesTimes with one entry per body path of the default
 * level. The selected page decides which inner lists become dayList and dayTimes, and
 * scrollToCurrentDay hands those to LevelListAdapter. The toolbar gets a bulb action view that
 * opens TipsActivity and animates depending on saved tips preferences. onResume calls refreshAll,
 * which reloads data, restores the saved page, updates the bulb, pushes pages into the banner
 * adapter and scrolls to the current day. initViews must run first because every later step uses
 * its views.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseFragment;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.AnalyticsHelper;
import com.obrobex.firebase_analytics.EventLogger;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.LWActionIntroActivity;
import loseweight.weightloss.absworkout.activity.TipsActivity;
import loseweight.weightloss.absworkout.views.ClickTouchView;
import loseweight.weightloss.absworkout.views.MyRecyclerView;
import loseweight.weightloss.absworkout.views.SelectTounchCoordinatorLayout;
import loseweight.weightloss.absworkout.views.weightsetdialog.DimenUtils;

public class WorkoutFragment extends BaseFragment implements DayItemCallbacks.ItemClickListener {
    private SelectTounchCoordinatorLayout coordinatorLayout;
    private RelativeLayout viewPagerContainer;
    private MyRecyclerView recyclerView;
    private ViewPager viewPager;
    private LevelListAdapter workoutAdapter;
    private ProgressPagerAdapter bannerAdapter;
    private Toolbar toolbar;
    private ClickTouchView rightArrow;
    private ClickTouchView leftArrow;
    private MenuItem appwallMenuItem;

    private AppBarLayout appBarLayout;

    /**
     * dayList and dayTimes are swapped for inner lists of pagesWorkouts and pagesTimes, not
     * copies. The adapter only sees a new pair when scrollToCurrentDay calls setData.
     */
    private ArrayList<Workout> dayList = new ArrayList<>();
    private ArrayList<Long> dayTimes = new ArrayList<>();

    /**
     * Set by onPageScrolled and cleared after each selection. It decides whether the day list
     * fades in.
     */
    private boolean pageScrolled = false;
    /**
     * Starts at -1 so the first scrollToCurrentDay always scrolls.
     */
    private int lastScrollPos = -1;

    /**
     * mode holds 30 here, so openDay sends EXTRA_HARD_MODE as false unless mode is changed.
     */
    private int mode = 30;
    /**
     * Index of the selected pager page. The arrow clicks bound it to the range 0 to
     * pagesWorkouts.size() - 1.
     */
    private int currentPage = 1;
    /**
     * Outer index is the page, one per body path. The inner lists are that page's days and day
     * durations, kept the same size by loadWorkoutData.
     */
    private ArrayList<ArrayList<Workout>> pagesWorkouts = new ArrayList<>();
    private ArrayList<ArrayList<Long>> pagesTimes = new ArrayList<>();

    private View bulbView = null;
    private ImageView bulbBg = null;
    private ImageView bulbIcon = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_workout;
    }


    @Override
    public void initViews() {
        recyclerView = (MyRecyclerView) findView(com.cylalor.thirtydaylib.R.id.recyclerView);
        coordinatorLayout = (SelectTounchCoordinatorLayout) findView(com.cylalor.thirtydaylib.R.id.content);
        viewPagerContainer = (RelativeLayout) findView(R.id.main_viewPagerContainer);
        viewPager = (ViewPager) findView(R.id.main_viewpager);
        toolbar = (Toolbar) findView(R.id.workout_toolbar);
        leftArrow = (ClickTouchView) findView(R.id.left_click_ll);
        rightArrow = (ClickTouchView) findView(R.id.right_click_ll);
        appBarLayout = (AppBarLayout) findView(com.cylalor.thirtydaylib.R.id.appBarLayout);

    }

    @Override
    public void initData() {
        if (!isAdded()) return;
        // The adapter is built with the initial empty lists. The lists loaded on the next line
        // reach it only through a later setData in scrollToCurrentDay.
        workoutAdapter = new LevelListAdapter(getActivity(), this, dayList, dayTimes);

        loadWorkoutData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(workoutAdapter);

        setupViewPager();

        toolbar.setTitle(com.obrobex.vk.R.string.app_name);
        toolbar.inflateMenu(R.menu.lw_menu_bulb);
        // Must follow inflateMenu so the bulb action view can be attached to the appwall item.
        setupMenu(toolbar.getMenu());

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!isAdded()) return false;
                switch (item.getItemId()) {
                    // Clicks on this item are consumed without further action. The bulb action
                    // view set in setupMenu handles its own clicks.
                    case R.id.action_appwall:
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Turns off touch handling on both the coordinator layout and the day list. It runs after
     * every refreshAll and every page selection.
     */
    private void refreshRecyclers() {
        coordinatorLayout.setTouchEnabled(false);
        recyclerView.setTouchEnabled(false);
    }

    /**
     * The order matters: data is reloaded before the saved plan index is read, and both happen
     * before the banner adapter receives pagesWorkouts and the day list scrolls.
     */
    private void refreshAll() {
        if (!isAdded()) return;
        loadWorkoutData();
        currentPage = AppUtils.getSelectedPlan(getActivity());
        updateBulbAnimation();
        updateBannerAdapter();
        scrollToCurrentDay();
        refreshRecyclers();
    }


    /**
     * Attaches the bulb action view to the appwall item. Any failure is caught and logged, leaving
     * the plain menu item.
     */
    public void setupMenu(Menu menu) {
        if (!isAdded()) return;
        try {
            MenuItem appwallItem = menu.findItem(R.id.action_appwall);

            int homeCardType = AppPrefs.getIntValue(getActivity(), "tips_card_type", 0);
            appwallMenuItem = appwallItem;

            // Bulb 悬浮动画
            bulbView = getLayoutInflater().inflate(R.layout.light_house_bulb_animation, null);
            // Without the bulb view or its two images, the method returns early.
            // updateBulbAnimation then also returns early because bulbBg and bulbIcon stay null.
            if (bulbView == null) {
                return;
            }
            bulbBg = (ImageView) bulbView.findViewById(R.id.ani_bg);
            bulbIcon = (ImageView) bulbView.findViewById(R.id.ani_icon);
            if (bulbBg == null || bulbIcon == null) {
                return;
            }


            appwallItem.setActionView(bulbView);
            bulbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TipsActivity.class);
                    intent.putExtra("comepage", 1);
                    startActivity(intent);

                    EventLogger.logEvent(getActivity(), "main_tab", "tips");
                    AnalyticsUtils.trackEvent(getActivity(), "主页", "点击Tips", "");
                }
            });

            Long homeCardTime = AppPrefs.getLong2(getActivity(), "tips_card_time", 0L);
            // True when the stored tips time falls on today. With the default 0 time and default
            // type 0, this is false, so the bulb animates.
            boolean isFirstEntry = ThirtyDayUtils.isSameDay(homeCardTime, System.currentTimeMillis());
            // The bulb animates endlessly until the tips time is saved for the current day or the
            // type goes negative. Otherwise the background is hidden and a static icon is shown.
            if (!isFirstEntry && homeCardType >= 0) {
                bulbIcon.setImageResource(R.drawable.ani_lightbulb1);
                bulbBg.setImageResource(R.drawable.ani_lightbulb_bg);
                bulbBg.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.index_bulb);
                anim.setRepeatMode(Animation.RESTART);
                anim.setRepeatCount(Animation.INFINITE);
                bulbBg.startAnimation(anim);
            } else {
                bulbBg.setVisibility(View.GONE);
                bulbBg.clearAnimation();
                bulbIcon.setImageResource(R.drawable.lightbulb_no);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the rule from setupMenu to the existing bulb views on each refreshAll, so a tips
     * visit recorded elsewhere stops the animation.
     */
    private void updateBulbAnimation() {
        if (!isAdded()) return;
        try {
            Long homeCardTime = AppPrefs.getLong2(getActivity(), "tips_card_time", 0L);
            int homeCardType = AppPrefs.getIntValue(getActivity(), "tips_card_type", 0);
            boolean isFirstEntry = ThirtyDayUtils.isSameDay(homeCardTime, System.currentTimeMillis());
            if (!isFirstEntry && homeCardType >= 0) {
                if (bulbIcon == null || bulbBg == null) {
                    return;
                }
                bulbIcon.setImageResource(R.drawable.ani_lightbulb1);
                bulbBg.setImageResource(R.drawable.ani_lightbulb_bg);
                bulbBg.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.index_bulb);
                anim.setRepeatMode(Animation.RESTART);
                anim.setRepeatCount(Animation.INFINITE);
                bulbBg.startAnimation(anim);
            } else {
                if (bulbBg == null || bulbIcon == null) {
                    return;
                }
                bulbBg.setVisibility(View.GONE);
                bulbBg.clearAnimation();
                bulbIcon.setImageResource(R.drawable.lightbulb_no);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every page from the default level's body paths. For three paths, pagesWorkouts and
     * pagesTimes each end with three entries, and a saved levelPos of 1 makes the second entry
     * current.
     */
    private void loadWorkoutData() {
        if (!isAdded()) return;
        pagesWorkouts.clear();
        pagesTimes.clear();
        for (int index = 0; index < ThirtyDayManager.getInstance(getActivity().getApplicationContext()).bodyPaths[ThirtyDayUtils.getDefaultLevel(getActivity())].length; index++) {
            pagesWorkouts.add(ThirtyDayManager.getInstance(getActivity().getApplicationContext()).loadPlans(ThirtyDayManager.getInstance(getActivity().getApplicationContext()).bodyPaths[ThirtyDayUtils.getDefaultLevel(getActivity())][index]));
            pagesTimes.add(ThirtyDayUtils.getDaysDuring(getActivity(), ThirtyDayUtils.getDefaultLevel(getActivity()), index));
        }

        int levelPos = ThirtyDayUtils.getLevelPos(getActivity());
        // An out-of-range levelPos leaves dayList and dayTimes as they were.
        if (pagesWorkouts != null && pagesWorkouts.size() > levelPos) {
            dayList = pagesWorkouts.get(levelPos);
        }

        if (pagesTimes != null && pagesTimes.size() > levelPos) {
            dayTimes = pagesTimes.get(levelPos);
        }
    }


    private void setupViewPager() {
        if (!isAdded()) return;
        if (viewPager == null || viewPagerContainer == null) return;
        boolean useNewTaskCard = FeatureFlags.isNewSplashEnabled(getActivity());
        // The new task card layout uses fixed heights: a 254dp app bar here and a 185dp pager
        // container pinned to the bottom with an 8dp margin below.
        if (useNewTaskCard) {
            CoordinatorLayout.LayoutParams appLayoutParams = new
                    CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx
                    (getActivity(), 254f));
            appBarLayout.setLayoutParams(appLayoutParams);
        }
        if (useNewTaskCard && viewPagerContainer != null && isAdded()) {
            CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx
                    (getActivity(), 185f));
            layoutParams.setMargins(0, 0, 0, DimenUtils.dpToPx
                    (getActivity(), 8f));
            layoutParams.gravity = Gravity.BOTTOM;
            viewPagerContainer.setLayoutParams(layoutParams);
        }

        // Posted so the arrows have layout params when it runs. Each arrow becomes 15% of the
        // screen width, for example 162px on a 1080px screen.
        leftArrow.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                ViewGroup.LayoutParams params = leftArrow.getLayoutParams();
                params.width = (int) (AppUtils.getScreenWidth(getActivity()) * 0.15);
                leftArrow.setLayoutParams(params);
                params = rightArrow.getLayoutParams();
                params.width = (int) (AppUtils.getScreenWidth(getActivity()) * 0.15);
                rightArrow.setLayoutParams(params);
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The arrows only move one page and never step past the first page.
                if (currentPage - 1 >= 0) {
                    viewPager.setCurrentItem(currentPage - 1);
                }
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentPage + 1 <= pagesWorkouts.size() - 1) {
                    viewPager.setCurrentItem(currentPage + 1);
                }
            }
        });

        // Touches on either arrow are forwarded to the pager, so a swipe that starts over an arrow
        // still pages. Exceptions count as not consumed.
        rightArrow.setOnTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isConsume = false;
                try {
                    isConsume = viewPager.dispatchTouchEvent(motionEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isConsume;
            }
        });

        leftArrow.setOnTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isConsume = false;
                try {
                    isConsume = viewPager.dispatchTouchEvent(motionEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isConsume;
            }
        });

        // The pager is 83% of the screen width, about 896px on a 1080px screen. This leaves room
        // for neighbouring cards to show beside it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (AppUtils.getScreenWidth(getActivity()) * 0.83f), useNewTaskCard ? DimenUtils.dpToPx
                (getActivity(), 185f) : (int) getActivity().getResources().getDimension(R.dimen.viewpager_card_height));
        currentPage = AppUtils.getSelectedPlan(getActivity());
        // Only page 0 gets special placement here, left-aligned with an 8dp margin. Other pages
        // get their placement in onPageSelected.
        if (currentPage == 0) {
            params.setMargins(DimenUtils.dpToPx
                    (getActivity(), 8f), 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // With clipping off on both the pager and its container, neighbouring cards draw outside
        // the pager's bounds. The offscreen limit of 2 keeps them loaded.
        viewPager.setClipChildren(false);
        viewPagerContainer.setClipChildren(false);
        viewPager.setLayoutParams(params);
        boolean isMale = AppPrefs.getInt2(getActivity(), "user_gender", 0) == 1;
        bannerAdapter = new ProgressPagerAdapter(getActivity(), isMale, useNewTaskCard);
        viewPager.setAdapter(bannerAdapter);
        viewPager.setPageTransformer(true, new ProgressPagerAdapter.ScaleTransformer(useNewTaskCard));
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                if (!isAdded()) return;
                currentPage = position;
                if (viewPager != null) {
                    // Recomputed on every selection. The first page is left-aligned, the last page
                    // right-aligned with an 8dp margin, and middle pages centred. The height here
                    // is 185dp or 160dp.
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            (int) (AppUtils.getScreenWidth(getActivity()) * 0.83f), ThirtyDayUtils.dpToPx
                            (getActivity(), useNewTaskCard ? 185f : 160f));
                    if (position == 0) {
                        params1.setMargins(DimenUtils.dpToPx
                                (getActivity(), 8f), 0, 0, 0);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else if (position == pagesWorkouts.size() - 1) {
                        params1.setMargins(0, 0, DimenUtils.dpToPx
                                (getActivity(), 8f), 0);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        params1.setMargins(0, 0, 0, 0);
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                    viewPager.setLayoutParams(params1);
                }

                refreshRecyclers();

                // The first page hides the left arrow and the last page hides the right one. With
                // a single page, the first branch wins, so the right arrow stays visible but its
                // click bound stops any move.
                if (position == 0) {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else if (position == pagesWorkouts.size() - 1) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                }


                AnalyticsHelper.trackEvent(getActivity(), "select_plan", "" + currentPage);


                // Switches the day list to the selected page. Then the choice is saved with
                // setLevelPos and the adapter and scroll are updated.
                if (pagesWorkouts != null && pagesWorkouts.size() > position) {
                    dayList = pagesWorkouts.get(position);
                }

                if (pagesTimes != null && pagesTimes.size() > position) {
                    dayTimes = pagesTimes.get(position);
                }

                ThirtyDayUtils.setLevelPos(getActivity(), position);
                scrollToCurrentDay();

                // The day list fades in over 800ms only if onPageScrolled fired since the last
                // selection.
                if (pageScrolled) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f, 1f);
                    animator.setDuration(800);
                    animator.start();
                }
                pageScrolled = false;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Touches on the container area outside the narrowed pager are forwarded to it, so those
        // side areas can also swipe.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });
    }

    private void updateBannerAdapter() {
        // Both views are null-checked because refreshAll may run before setupViewPager has created
        // them.
        if (bannerAdapter != null) {
            bannerAdapter.setData(pagesWorkouts);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    private void scrollToCurrentDay() {
        if (workoutAdapter != null) {
            workoutAdapter.setData(dayList, dayTimes);

            // Scrolls so the row before the current day sits at the top: day 5 goes to position 4,
            // and day 0 is clamped to 0. It only scrolls when the day changed since the last
            // scroll, so repeated refreshes do not jump.
            int currentDay = workoutAdapter.getCurrentDay();
            if (lastScrollPos != currentDay && recyclerView != null) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentDay - 1 < 0 ? 0 : currentDay - 1, 0);
                lastScrollPos = currentDay;
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes before the superclass resume, so returning from another screen picks up new
        // progress, plan and tips state.
        refreshAll();
        super.onResume();
    }

    @Override
    public void onItemClick(int pos) {
        openDay(pos);
    }

    /**
     * pos must be a valid index into the current dayList, because get fails otherwise. A
     * non-negative day index is written under "tag_day_pos", the key RoutinesFragment fills with
     * -2 or -3, and the host activity finishes after the intro screen starts.
     */
    private void openDay(int pos) {
        final Workout workout = dayList.get(pos);
        if (workout != null) {
            if (!isAdded()) return;
            AppPrefs.putInt2(getActivity(), "tag_day_pos", pos);
            Intent intent = new Intent(getActivity(), LWActionIntroActivity.class);
            intent.putExtra(LWActionIntroActivity.EXTRA_STEPS, workout.steps);
            intent.putExtra(LWActionIntroActivity.EXTRA_DAY_INFO, workout.title);
            intent.putExtra(LWActionIntroActivity.EXTRA_HARD_MODE, mode == 1);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }


}
