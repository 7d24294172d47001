/*
 * Robolectric tests of the home activity. start builds it through setup, runs main-looper time and
 * drains the intents started so far, so each test's getNextStartedActivity sees only what the test
 * itself triggers. State that the screen reads at start is written before start is called: saved
 * progress, the rate count, the ad config and the new-user extra. The tests cover the day list and
 * progress labels, a day tap, the drawer items, tab selection from the TAG_TAB extra, first-run
 * unit and reminder defaults per locale, and when the rate prompt appears.
 */
package loseweight.weightloss.absworkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.RatePrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.zj.lib.recipes.RecipesMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.activity.LWActionIntroActivity;
import loseweight.weightloss.absworkout.activity.LWCalendarActivity;
import loseweight.weightloss.absworkout.activity.SettingReminder;
import unnamed.AdConfigStore;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWIndexActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<LWIndexActivity> start(Intent intent) {
        ActivityController<LWIndexActivity> controller =
                Robolectric.buildActivity(LWIndexActivity.class, intent).setup();
        // Runs one second of looper time. The empty loop after it works because
        // getNextStartedActivity removes the intent it returns, so it pops each one until it
        // yields null.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // what the start-up itself opened (the TTS check) is not under test here
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
        }
        return controller;
    }

    private LWIndexActivity home() {
        return start(new Intent(context, LWIndexActivity.class)).get();
    }

    private String text(LWIndexActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsThirtyDaysAndShowsSavedProgress() {
        ThirtyDayUtils.saveProgress(context, 0, 0, 100);
        ActivityController<LWIndexActivity> controller = start(new Intent(context, LWIndexActivity.class));
        LWIndexActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals("29 days left", text(activity, R.id.tv_day_left));
        // The labels fit one full day worth 100 points over 30 days: 100 / 30 = 3.3%.
        assertEquals("3.3%", text(activity, R.id.tv_progress));

        ThirtyDayUtils.saveProgress(context, 0, 1, 50);
        // Pausing and resuming makes the same activity instance read the progress again.
        controller.pause().resume();
        // A second save of 50 brings the total to 150 / 30 = 5.0%, while the days-left label does
        // not change.
        assertEquals("5.0%", text(activity, R.id.tv_progress));
        assertEquals("29 days left", text(activity, R.id.tv_day_left));
    }

    @Test
    public void tappingADayOpensItsIntro() {
        LWIndexActivity activity = home();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Laying out the list binds its holders so that position 1 can be looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // Position 1 is the second day, which is why the intro's name extra is "2". The click
        // targets the cell's ly_root child.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ly_root).performClick();

        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(LWActionIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("2", intro.getStringExtra(LWActionIntroActivity.KEY_NAME));
        assertEquals(5, ((ArrayList<?>) intro.getSerializableExtra(LWActionIntroActivity.KEY_LIST)).size());
        // The default passed here is true, so false proves that the extra was set to false rather
        // than left out.
        assertFalse(intro.getBooleanExtra(LWActionIntroActivity.KEY_IS_STRETCH, true));
        // The tap also stores the tapped position as the current day.
        assertEquals(1, ThirtyDayUtils.getDayPos(context));
    }

    private AlertDialog dialogWith(String positiveText) {
        // Every shown dialog is searched, not just the latest, because another one may have been
        // shown after the wanted one. The first showing support AlertDialog whose positive button
        // reads exactly positiveText is returned, or null if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null && positiveText.contentEquals(button.getText())) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    private Intent drawer(LWIndexActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // The selection handler is called directly instead of opening the drawer and tapping the
        // menu.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
        // This is null when the item started no activity, as for settings below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        LWIndexActivity activity = home();
        assertEquals(LWCalendarActivity.class.getName(),
                drawer(activity, R.id.drawer_action_calendar).getComponent().getClassName());
        assertEquals(ExerciseListActivity.class.getName(),
                drawer(activity, R.id.drawer_action_instructions).getComponent().getClassName());
        assertEquals(SettingReminder.class.getName(),
                drawer(activity, R.id.drawer_action_reminder).getComponent().getClassName());
        assertEquals(RecipesMainActivity.class.getName(),
                drawer(activity, R.id.drawer_action_meal_plan).getComponent().getClassName());

        assertNull(drawer(activity, R.id.drawer_action_settings));
        // Settings instead selects tab index 3 on the home screen.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        drawer(activity, R.id.drawer_action_language);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog has one list row for each entry in LanguageUtils.languageNames.
        assertEquals(LanguageUtils.languageNames.length, languages.getListView().getAdapter().getCount());

        ThirtyDayUtils.saveProgress(context, 0, 0, 100);
        drawer(activity, R.id.drawer_action_reset);
        // The reset item asks first. Its "Yes" button clears the saved progress, and idling runs
        // any work that this posts.
        dialogWith("Yes").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ThirtyDayUtils.loadProgressMap(context).isEmpty());
    }

    @Test
    public void tabFollowsTagTabAndTaps() {
        Intent intent = new Intent(context, LWIndexActivity.class).putExtra("TAG_TAB", 2);
        ActivityController<LWIndexActivity> controller = start(intent);
        LWIndexActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getSelectedTabPosition());
        // With a tab other than 0, the plan page is hidden and the tab's fragment sits in
        // tab_container, checked by class name.
        assertEquals(View.GONE, activity.findViewById(R.id.plan_page).getVisibility());
        assertEquals("unnamed.ReportsFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.tab_container).getClass().getName());

        // newIntent delivers the extra to the running activity, so the same tabs view switches to
        // tab 1.
        controller.newIntent(new Intent(context, LWIndexActivity.class).putExtra("TAG_TAB", 1));
        assertEquals(1, tabs.getSelectedTabPosition());

        // Tab 0 brings back the plan page and hides the fragment container.
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plan_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_container).getVisibility());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void firstRunSetsUnitsByCountryAndTheEveningReminder() {
        // With isNewUser and a US locale, the first run sets height unit 3, weight unit 0 and a
        // reminder at 20:30, which is found in the saved JSON string.
        start(new Intent(context, LWIndexActivity.class).putExtra("isNewUser", true));
        assertEquals(3, PrefsHelper.getHeightUnit(context));
        assertEquals(0, PrefsHelper.getWeightUnit(context));
        String reminders = AppPrefs.getString2(context, "reminders", "");
        assertTrue(reminders, reminders.contains("\"hour\":20") && reminders.contains("\"minute\":30"));

        // outside the listed countries: metric
        RuntimeEnvironment.setQualifiers("de-rDE");
        // The flag is cleared so that the next first-run start sets unit defaults again for the
        // new locale instead of keeping the US ones.
        PrefsHelper.setBoolean(context, "HAS_CHANGE_DEFAULT_UNIT", false);
        start(new Intent(context, LWIndexActivity.class).putExtra("isNewUser", true));
        assertEquals(0, PrefsHelper.getHeightUnit(context));
        assertEquals(1, PrefsHelper.getWeightUnit(context));
    }

    @Test
    public void ratePromptAtItsCountOpensTheStoreOnlyWhenRated() {
        // The ad config turns the rate prompt on. A saved count of 4 is one at which the prompt
        // shows on start, while the other test shows that 2 is not.
        AdConfigStore.getPrefs(context).edit().putString("config", "{\"show_rate\":1}").commit();
        new RatePrefs(context).saveRateCount(4);
        LWIndexActivity activity = home();
        AlertDialog rate = dialogWith("Rate 5 stars");
        assertNotNull(rate);
        // Showing the prompt starts no activity by itself.
        assertNull(shadowOf(activity).getNextStartedActivity());

        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The positive button opens a store intent whose data names this package, and the count is
        // then saved as 10.
        assertTrue(store.getDataString(), store.getDataString().contains(context.getPackageName()));
        assertEquals(10, new RatePrefs(context).getRateCount());
    }

    @Test
    public void noRatePromptAtOtherCountsOrFromANotification() {
        AdConfigStore.getPrefs(context).edit().putString("config", "{\"show_rate\":1}").commit();
        new RatePrefs(context).saveRateCount(2);
        home();
        assertNull(dialogWith("Rate 5 stars"));

        new RatePrefs(context).saveRateCount(4);
        // Even at count 4, a start with fromDesktopTag set to false shows no prompt.
        start(new Intent(context, LWIndexActivity.class).putExtra(LWIndexActivity.fromDesktopTag, false));
        assertNull(dialogWith("Rate 5 stars"));
    }
}
