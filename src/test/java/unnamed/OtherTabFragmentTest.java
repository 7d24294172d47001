/*
 * Robolectric tests of home tab 1, where OtherTabFragment shows up to three pages, Meal, Routines
 * and Our apps, chosen by the remote config. Public static helpers write that config, open home on
 * tab 1 and find the fragment, its TabLayout and the page on show; they are public so other tests
 * can reuse them. The tests follow taps from these pages to the routine intro, the workout run and
 * the way back home, the purchase pages, and the store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.cylalor.thirtydaylib.activity.BLDoActionActivity;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.LWActionIntroActivity;
import loseweight.weightloss.absworkout.activity.MealBuyActivity;
import loseweight.weightloss.absworkout.activity.MealBuyWhiteActivity;

/** Tab 1 of the home: Meal, Routines and Our apps. */
@RunWith(RobolectricTestRunner.class)
public class OtherTabFragmentTest {
    /**
     * MEAL and APPS are JSON members, not whole objects; remoteConfig joins them with commas and
     * wraps them in braces.
     */
    static final String MEAL = "\"srecipe_show\":\"true\"";
    static final String APPS = "\"selfspread\":{\"selfspread_scroll_ads\":[{\"package\":\"com.example.water\","
            + "\"bg_img\":\"alone_ads_image/water.jpg\",\"card_title\":\"Water\",\"bg_color\":[0,\"#4FC3F7\",\"#0288D1\"],"
            + "\"market_url\":\"market://details?id=com.example.water\"}]}";

    /**
     * commit writes synchronously, so an activity built right after this call already reads the
     * new config.
     */
    public static void remoteConfig(String... entries) {
        Context app = RuntimeEnvironment.getApplication();
        AdConfigStore.getPrefs(app).edit().putString("config", "{" + android.text.TextUtils.join(",", entries) + "}").commit();
    }

    public static LWIndexActivity openTab1() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LWIndexActivity.class).putExtra("TAG_TAB", 1);
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class, intent).setup().get();
        // Idling lets work the activity posted during setup, such as fragment transactions, finish
        // before the caller looks for views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static OtherTabFragment other(LWIndexActivity home) {
        return (OtherTabFragment) home.getSupportFragmentManager().findFragmentById(R.id.tab_container);
    }

    public static TabLayout tabs(LWIndexActivity home) {
        return (TabLayout) other(home).getView().findViewById(R.id.tablayout);
    }

    /** The shown page of the tab: the child fragment that is not hidden. */
    public static Fragment page(LWIndexActivity home) {
        // The pages are child fragments switched by hiding and showing, so the page on show is the
        // first one not hidden; null means no child fragment is visible.
        for (Fragment f : other(home).getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** Waits for the meal page's loading thread to fill its three cards. */
    public static ViewGroup mealCards(Fragment meal) throws InterruptedException {
        ViewGroup list = (ViewGroup) meal.getView().findViewById(com.cylalor.sevendays.recipe.R.id.listview);
        // Polls up to 100 times at 20 ms each, about two seconds, idling each time so results the
        // loading thread posts to the main looper reach the list; the list is returned even if it
        // has fewer than three cards, and the caller's assertion catches that.
        for (int i = 0; i < 100 && list.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** Issue 9 job 1: the three pages, the last chosen one shown again on coming back. */
    @Test
    public void tabShowsItsPagesAndComesBackToTheLastOne() {
        remoteConfig(MEAL, APPS);
        TabLayout tabs = tabs(openTab1());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Meal", tabs.getTabAt(0).getText());
        assertEquals("Routines", tabs.getTabAt(1).getText());
        assertEquals("Our apps", tabs.getTabAt(2).getText());
        // On first opening, the first tab (Meal) is selected.
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();

        // A second home activity opened afterward must select Routines, so the choice is kept
        // beyond the first activity's lifetime.
        LWIndexActivity again = openTab1();
        assertEquals(1, tabs(again).getSelectedTabPosition());
        assertTrue(page(again) instanceof RoutinesFragment);
    }

    /** Without apps in the config and without the meal flag, Routines is the only page. */
    @Test
    public void routinesAloneWithoutConfig() {
        LWIndexActivity home = openTab1();
        // With Routines as the only page, the app bar holding the tabs is hidden.
        assertEquals(View.GONE, other(home).getView().findViewById(R.id.appBarLayout).getVisibility());
        assertTrue(page(home) instanceof RoutinesFragment);
    }

    /** Issue 9 job 2: Morning opens the intro as a stretch run, with the 10 steps its card names. */
    @Test
    public void morningOpensTheIntroAsAStretchRun() {
        LWIndexActivity home = openTab1();
        ViewGroup routines = (ViewGroup) page(home).getView().findViewById(R.id.listview);
        // Routines lists two cards, Morning first and Sleep second.
        assertEquals(2, routines.getChildCount());
        routines.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LWActionIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LWActionIntroActivity.KEY_IS_STRETCH, false));
        // The intent must carry the stretch flag and a step list of 10 entries, and home finishes
        // once the intro is started.
        assertEquals(10, ((java.util.List<?>) next.getSerializableExtra(LWActionIntroActivity.KEY_LIST)).size());
        assertTrue(home.isFinishing());
    }

    /** Issue 9 job 2: Sleep starts a stretch run; quitting the run comes back to tab 1. */
    @Test
    public void sleepRunEndsBackOnTab1() {
        LWIndexActivity home = openTab1();
        ((ViewGroup) page(home).getView().findViewById(R.id.listview)).getChildAt(1).performClick();
        LWActionIntroActivity intro = Robolectric.buildActivity(LWActionIntroActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<BLDoActionActivity> run = Robolectric.buildActivity(BLDoActionActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup();
        // Back during the run opens a dialog, and its right button leads back home; the intent it
        // starts is used to rebuild home, which must land on tab 1 with Routines shown.
        run.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent back = shadowOf(run.get()).getNextStartedActivity();
        // The run activity is taken through pause, stop and destroy before the new home is built,
        // as happens when the run ends for real.
        run.pause().stop().destroy();
        LWIndexActivity again = Robolectric.buildActivity(LWIndexActivity.class, back).setup().get();
        // The home activity's own tab_layout is used here, not the fragment's tablayout that
        // tabs() reads.
        assertEquals(1, ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(page(again) instanceof RoutinesFragment);
    }

    /** Issue 9 job 3: unpaid, the 7 days show their cards locked; a card opens the default purchase page. */
    @Test
    public void unpaidMealCardOpensThePurchasePage() throws Exception {
        remoteConfig(MEAL);
        LWIndexActivity home = openTab1();
        Fragment meal = page(home);
        assertTrue(meal instanceof MealFragment);
        // For an unpaid user the go-premium view is visible, and tapping the first of the three
        // meal cards must open MealBuyActivity.
        assertEquals(View.VISIBLE, meal.getView().findViewById(com.cylalor.sevendays.recipe.R.id.go_premium).getVisibility());
        ViewGroup cards = mealCards(meal);
        assertEquals(3, cards.getChildCount());
        cards.getChildAt(0).performClick();
        assertEquals(MealBuyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The remote config chooses the purchase page. */
    @Test
    public void configChoosesTheWhitePurchasePage() {
        // recipe_buy_config is a JSON string holding its own object; type 'white' makes go-premium
        // open MealBuyWhiteActivity instead of the default page.
        remoteConfig(MEAL, "\"recipe_buy_config\":\"{type:'white',code:'5'}\"");
        LWIndexActivity home = openTab1();
        page(home).getView().findViewById(com.cylalor.sevendays.recipe.R.id.go_premium).performClick();
        assertEquals(MealBuyWhiteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issue 9 job 6: Our apps lists the config's apps; a tap opens the store. */
    @Test
    public void ourAppsOpensTheStore() {
        remoteConfig(APPS);
        LWIndexActivity home = openTab1();
        TabLayout tabs = tabs(home);
        // Only APPS is set and MEAL is not, so there are two tabs and Our apps is at index 1.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = (RecyclerView) ((ViewGroup) page(home).getView().findViewById(R.id.bg_rl)).getChildAt(0);
        // RecyclerView creates its item views only during measure and layout, so it is given an
        // exact 1080 by 2000 size to make item 0 exist for the click.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1080, 2000);
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.getChildAt(0).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // The tap must open an ACTION_VIEW intent on the app's market_url from the config.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.water", store.getDataString());
    }
}
