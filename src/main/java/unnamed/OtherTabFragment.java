/*
 * Hosts a tabbed screen that always has a routines page and may add a meal tab and an apps tab,
 * depending on purchase state, locale, a feature flag and a self-spread check. initData decides
 * which tabs exist and builds them with their string resource id stored as the tab tag. It wires
 * tab selection to switchTab and then restores the last tab from preferences. switchTab hides
 * every child fragment, creates or shows the one for the chosen id, recolours the app bar and
 * status bar, and saves the id under "other_tab_last". The host hands over its toolbar through
 * setupToolbar, which reads currentTab, showMealTab and showLeapAppsTab as they stand at that
 * moment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.cylalor.selfspread.SelfSpreadManager;
import com.cylalor.sevendays.recipe.SevenDaysRecipeManager;
import loseweight.weightloss.absworkout.base.BaseFragment;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.AnalyticsLogger;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.MealBuyActivity;
import loseweight.weightloss.absworkout.activity.MealBuyWhiteActivity;
import loseweight.weightloss.absworkout.activity.MealBuyWhiteButtonActivity;

import org.json.JSONObject;

public class OtherTabFragment extends BaseFragment {

    /**
     * Toolbar supplied by the host through setupToolbar; it is null until then, so initData checks
     * it before changing its visibility.
     */
    private Toolbar toolbar;

    private TabLayout tabLayout;

    /**
     * Set in initData; setupToolbar and restoreLastTab read these flags, so their results depend
     * on initData having run first.
     */
    private boolean showMealTab = false;

    private Boolean showLeapAppsTab = false;

    /**
     * Child pages are created lazily by switchTab the first time their tab is chosen, and after
     * that they are only hidden and shown, so each keeps its state across tab changes.
     */
    private RoutinesFragment routinesFragment;

    private MealFragment mealFragment;

    private LeapAppsFragment leapAppsFragment;

    /**
     * String resource id of the tab last passed to switchTab, starting as routines; setupToolbar
     * uses it to choose the status bar colour.
     */
    private int currentTab = R.string.routines;
    private AppBarLayout appBarLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other;
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findView(R.id.tablayout);
        appBarLayout = (AppBarLayout) findView(com.cylalor.thirtydaylib.R.id.appBarLayout);
    }

    @Override
    public void initData() {
        // Returns early when the fragment is not attached, because getResources and getString
        // below need a host.
        if (!isAdded()) return;

        Configuration configuration = getResources().getConfiguration();
        final boolean isEnglish = configuration.locale.getLanguage().equals("en");

        showLeapAppsTab = new SelfSpreadManager().setEnabled(AppConstants.isDebug).hasSpread(getActivity());
        // && binds tighter than ||, so the meal tab shows for yearly purchasers, or for English
        // locales with the recipe flag on; a non-English yearly user still gets it.
        showMealTab = PurchaseHelper.isYearly(getActivity()) || isEnglish && FeatureFlags.isSrecipeEnabled(getActivity());
        // Tabs appear only when there is more than the routines page to choose from; otherwise the
        // app bar holding the tabs is hidden and the host toolbar is shown instead.
        if (showMealTab || showLeapAppsTab) {
            appBarLayout.setVisibility(View.VISIBLE);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (showMealTab) {
                // A tab is appended only when the looked-up tab is null or carries a different
                // tag. The tag is the string resource id that switchTab switches on, so tags and
                // case labels must match.
                TabLayout.Tab meal = tabLayout.getTabAt(tabLayout.getTabCount());
                if (meal == null || !((Integer) meal.getTag()).equals(com.cylalor.thirtydaylib.R.string.meal)) {
                    meal = tabLayout.newTab();
                    meal.setText(getString(com.cylalor.thirtydaylib.R.string.meal));
                    meal.setTag(Integer.valueOf(com.cylalor.thirtydaylib.R.string.meal));
                    tabLayout.addTab(meal);

                }
            }

            // The routines tab is added after the meal tab, so with both extra tabs visible the
            // order is meal, routines, apps.
            TabLayout.Tab other = tabLayout.getTabAt(tabLayout.getTabCount());
            if (other == null || !((Integer) other.getTag()).equals(R.string.routines)) {
                other = tabLayout.newTab();
                other.setText(getString(R.string.routines));
                other.setTag(Integer.valueOf(R.string.routines));
                tabLayout.addTab(other);
            }

            if (showLeapAppsTab) {
                other = tabLayout.getTabAt(tabLayout.getTabCount());
                if (other == null || !((Integer) other.getTag()).equals(com.cylalor.thirtydaylib.R.string.leap_apps)) {
                    other = tabLayout.newTab();
                    other.setText(getString(com.cylalor.thirtydaylib.R.string.leap_apps));
                    other.setTag(Integer.valueOf(com.cylalor.thirtydaylib.R.string.leap_apps));
                    tabLayout.addTab(other);
                }
            }

            // Clearing first stops a second initData call from stacking a duplicate listener that
            // would run switchTab twice per selection.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab e) {
                    if (e != null) {
                        // The tag is unboxed to int here; a tab without an Integer tag would
                        // throw.
                        switchTab((int) e.getTag());
                    }

                    highlightTab(tabLayout, e);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab e) {
                    // Reverses the 1.13 scale set by highlightTab; any failure in reaching the tab
                    // view is only logged.
                    try {
                        LinearLayout first = (LinearLayout) tabLayout.getChildAt(0);
                        LinearLayout tab = (LinearLayout) first.getChildAt(e.getPosition());
                        tab.setScaleX(1.0f);
                        tab.setScaleY(1.0f);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab e) {

                }
            });
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            appBarLayout.setVisibility(View.GONE);
        }

        // Runs in both branches, so a page is shown even when no tab strip exists.
        switchTab(restoreLastTab());
    }

    /**
     * Selects the saved tab if one with that tag still exists, otherwise the first tab, and
     * returns the id to pass to switchTab. Example: the saved id is the apps id but only meal and
     * routines are visible. No tab matches, so tabId becomes meal, tab becomes index 0 (meal), and
     * meal is returned. With no tabs at all, tabId becomes routines, tab.getTag() throws, the
     * catch logs it, and routines is returned.
     */
    private int restoreLastTab() {
        // -1 means nothing has been saved yet and skips the search.
        int tabId = PrefsHelper.getIntPref(getActivity(), "other_tab_last", -1);
        TabLayout.Tab tab = null;
        if (tabId >= 0 && tabLayout != null) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                boolean find = false;
                if (tabLayout.getTabAt(i) != null && tabId == (int) tabLayout.getTabAt(i).getTag()) {
                    find = true;
                }

                if (find) {
                    tab = tabLayout.getTabAt(i);
                    break;
                }
            }
        }

        if (tab == null) {
            tabId = com.cylalor.thirtydaylib.R.string.meal;
            if (!showMealTab && !showLeapAppsTab) {
                tabId = R.string.routines;
            }
        }

        try {
            if (tab == null && tabLayout.getTabAt(0) != null) {
                tab = tabLayout.getTabAt(0);
            }

            // Whenever a tab exists, the returned id follows the tab actually selected, overriding
            // the default chosen above.
            if (tabId != (int) tab.getTag()) {
                tabId = (int) tab.getTag();
            }
            highlightTab(tabLayout, tab);
            // Selecting a tab that is not already current fires the listener set in initData,
            // which runs switchTab too.
            tab.select();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tabId;
    }

    /**
     * Stores the host's toolbar and, while attached, sets the status bar colour to match
     * currentTab, orange for the meal tab. Returns -1001 when isMealReady is true, View.GONE when
     * a tab strip is in use, and 0 otherwise.
     */
    public int setupToolbar(Toolbar toolbar, boolean isMealReady) {
        this.toolbar = toolbar;

        if (isAdded()) {
            if (currentTab == com.cylalor.thirtydaylib.R.string.meal) {
                ThirtyDayUtils.setStatusBarColor(getActivity(), R.color.orange_food);
            } else {
                ThirtyDayUtils.setStatusBarColor(getActivity(), com.zj.ui.resultpage.R.color.colorPrimary);
            }
        }

        if (isMealReady) {
            return -1001;
        } else {
            return showMealTab || showLeapAppsTab ? View.GONE : 0;
        }
    }

    /**
     * Enlarges the tab view by 13%. It reaches the view as the child at the tab's position inside
     * the TabLayout's first child, cast to LinearLayout; a null tab or a different view structure
     * throws and is only logged.
     */
    private void highlightTab(TabLayout tabLayout, TabLayout.Tab e) {
        try {
            LinearLayout first = (LinearLayout) tabLayout.getChildAt(0);
            LinearLayout tab = (LinearLayout) first.getChildAt(e.getPosition());
            tab.setScaleX(1.13f);
            tab.setScaleY(1.13f);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void switchTab(int tabId) {
        // Child fragment transactions need an attached fragment, so nothing happens when detached.
        if (!isAdded()) return;

        // Every existing child is hidden first so that only the chosen page is visible after
        // commit. An unknown id leaves every page hidden but is still saved.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (routinesFragment != null) {
            ft.hide(routinesFragment);
        }
        if (leapAppsFragment != null) {
            ft.hide(leapAppsFragment);
        }
        if (mealFragment != null) {
            ft.hide(mealFragment);
        }

        // Set before the switch, so setupToolbar sees the new id even when no case matches.
        currentTab = tabId;

        switch (tabId) {
            case R.string.routines:
                // Each case logs two analytics events, one under "other" and one under
                // "allplan_tab", then colours the app bar and status bar to match the page.
                AnalyticsLogger.logEvent(getActivity(), "other", "routines");
                appBarLayout.setBackgroundColor(getResources().getColor(com.zj.ui.resultpage.R.color.colorPrimary));
                ThirtyDayUtils.setStatusBarColor(getActivity(), com.zj.ui.resultpage.R.color.colorPrimary);
                AnalyticsLogger.logEvent(getActivity(), "allplan_tab", "routines");

                if (routinesFragment == null) {
                    routinesFragment = new RoutinesFragment();
                    // Added into the container on first use, so later switches only need show.
                    ft.add(android.support.design.R.id.container, routinesFragment);
                } else {
                    ft.show(routinesFragment);
                }
                break;
            case com.cylalor.thirtydaylib.R.string.leap_apps:
                AnalyticsLogger.logEvent(getActivity(), "other", "leapapps");
                appBarLayout.setBackgroundColor(getResources().getColor(com.zj.ui.resultpage.R.color.colorPrimary));
                ThirtyDayUtils.setStatusBarColor(getActivity(), com.zj.ui.resultpage.R.color.colorPrimary);
                AnalyticsLogger.logEvent(getActivity(), "allplan_tab", "leapApps");

                if (leapAppsFragment == null) {
                    leapAppsFragment = new LeapAppsFragment();
                    ft.add(android.support.design.R.id.container, leapAppsFragment);
                } else {
                    ft.show(leapAppsFragment);
                }
                break;
            case com.cylalor.thirtydaylib.R.string.meal:
                AnalyticsLogger.logEvent(getActivity(), "other", "meal");
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.orange_food));
                ThirtyDayUtils.setStatusBarColor(getActivity(), R.color.orange_food);
                AnalyticsLogger.logEvent(getActivity(), "allplan_tab", "meal");

                if (mealFragment == null) {
                    mealFragment = createMealFragment();
                    ft.add(android.support.design.R.id.container, mealFragment);
                } else {
                    ft.show(mealFragment);
                }
                break;
        }

        try {
            // Allowing state loss lets a switch made after the host saved its state still go
            // through. The preference is written only if the commit does not throw.
            ft.commitAllowingStateLoss();
            PrefsHelper.setIntPref(getActivity(), "other_tab_last", tabId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the meal page through the recipe manager builder, whose data callbacks forward events
     * straight to analytics. When the page asks for a purchase screen, the recipe buy config is
     * read and one of three purchase activities is chosen. The white style is used if isWhiteType
     * accepts the config, else the white-button style if its check accepts it, else the default.
     * The config is handed over through the activity's static setConfig before it starts.
     */
    private MealFragment createMealFragment() {
        return new SevenDaysRecipeManager.Builder()
                .setEnabled(AppConstants.isDebug)
                .setDataListener(new SevenDaysRecipeManager.RecipeDataListener() {
                    @Override
                    public void onDataReadyWithImages(Context context, String s, String s1) {
                        AnalyticsLogger.logEvent(context, s, s1);
                    }

                    @Override
                    public void onDataReady(Context context, String s) {
                        AnalyticsLogger.logEvent(context, s);
                    }
                })
                .setStateListener(new SevenDaysRecipeManager.RecipeStateListener() {
                    @Override
                    public void onPageShow(Activity activity) {

                        if (activity != null) {
                            JSONObject object = FeatureFlags.getRecipeBuyConfig(activity);

                            if (MealBuyWhiteActivity.isWhiteType(object)) {
                                MealBuyWhiteActivity.setConfig(object);
                                Intent intent = new Intent(activity, MealBuyWhiteActivity.class);
                                startActivity(intent);
                            } else if (MealBuyWhiteButtonActivity.isWhiteButtonConfig(object)) {
                                MealBuyWhiteButtonActivity.setConfig(object);
                                Intent intent = new Intent(activity, MealBuyWhiteButtonActivity.class);
                                startActivity(intent);
                            } else {
                                MealBuyActivity.setConfig(object);
                                Intent intent = new Intent(activity, MealBuyActivity.class);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public boolean canShow(Context context) {
                        // Only yearly purchasers get true; a null context yields false.
                        return context == null ? false : PurchaseHelper.isYearly(context);
                    }
                })
                .build().createRecipe();
    }

}
