/*
 * Robolectric tests of the daily tips. The preference pair "tips_card_type" and "tips_card_time"
 * holds the newest unlocked tip and when it was unlocked. Setting the time one DAY back makes the
 * next open unlock the following tip, and -1 means every tip has been read. The tests reach the
 * tips pager from the home and result toolbars, then check the pages, the delayed body text, the
 * closing card and the promoted app card that opens the Play Store. They also check the list
 * screen that opens a chosen tip.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * A time one DAY ago makes a new tip due on the next open; the current time keeps the stored
     * tip.
     */
    private void stored(int type, long time) {
        AppPrefs.putIntApply(context, "tips_card_type", type);
        AppPrefs.putLong2(context, "tips_card_time", time);
    }

    /**
     * One second of looper time lets the pager lay out its pages before they are searched.
     */
    private TipsActivity open(Intent intent) {
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private TipsActivity open() {
        // Tests open with comepage 1; the result-page bulb sends 2.
        return open(new Intent(context, TipsActivity.class).putExtra("comepage", 1));
    }

    /** The pager page whose card has this title (or the closing card for null). */
    private View page(TipsActivity activity, String title) {
        // Only pages the pager has laid out are searched, so a page far from the current one may
        // be missing and null returned.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            View closing = child.findViewById(R.id.tips_last_card_rl);
            String shown = ((TextView) child.findViewById(R.id.tips_title_tv)).getText().toString();
            // A null title matches the card whose closing layout is visible; a title matches only
            // a normal card with the closing layout hidden.
            if (title == null ? closing.getVisibility() == View.VISIBLE : title.equals(shown) && closing.getVisibility() != View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bulbOpensTodaysTipWhichTypesItselfOutAfterTwoSeconds() {
        // Tip 0 unlocked a day ago, so opening unlocks index 1.
        stored(0, System.currentTimeMillis() - DAY);
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drains any activities home started on its own, so the next captured intent is the tips
        // one.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_appwall).getActionView().performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), intent.getComponent().getClassName());

        TipsActivity activity = open(intent);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Two tips plus the closing card give 3 pages, and the new tip at index 1 is current.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View today = page(activity, "Drink before you are thirsty");
        assertEquals(View.VISIBLE, today.findViewById(R.id.tips_news_tv).getVisibility());
        // Numbering is one-based: index 1 shows "Tip 2".
        assertEquals("Tip 2", text(today, R.id.tips_number_tv));

        // The body is still empty after 1 s and typed out 10 s later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", text(today, R.id.tips_body_tv));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(text(today, R.id.tips_body_tv).startsWith("Thirst shows up late."));

        // The toolbar menu item opens the list screen.
        shadowOf(activity).clickMenuItem(R.id.tips_menu);
        assertEquals(TipsListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultPageBulbOpensTheTips() {
        ExerciseResultActivity result = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        ((Toolbar) result.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_appwall).getActionView().performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), intent.getComponent().getClassName());
        // The result page opens tips with comepage 2.
        assertEquals(2, intent.getIntExtra("comepage", 0));
    }

    @Test
    public void oneTipUnlocksADay() {
        // With nothing stored, the first open saves type 1 but shows page 0.
        TipsActivity first = open();
        ViewPager firstPager = first.findViewById(R.id.viewpager);
        assertEquals(3, firstPager.getAdapter().getCount());
        assertEquals(0, firstPager.getCurrentItem());
        assertEquals(1, AppPrefs.getIntValue(context, "tips_card_type", 9));

        // A same-day open unlocks nothing: still 3 pages, and the closing card says to come back
        // tomorrow.
        TipsActivity sameDay = open();
        assertEquals(3, ((ViewPager) sameDay.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("A new tip unlocks every day. Come back tomorrow! \uD83D\uDE09",
                text(page(sameDay, null), R.id.tips_last_body_tv));

        // Type 18 a day old becomes 19. Type 19 a day old becomes -1, all read: 21 pages with the
        // last, index 20, current.
        stored(18, System.currentTimeMillis() - DAY);
        open();
        assertEquals(19, AppPrefs.getIntValue(context, "tips_card_type", 0));
        stored(19, System.currentTimeMillis() - DAY);
        TipsActivity allRead = open();
        assertEquals(-1, AppPrefs.getIntValue(context, "tips_card_type", 0));
        ViewPager pager = allRead.findViewById(R.id.viewpager);
        assertEquals(21, pager.getAdapter().getCount());
        assertEquals(20, pager.getCurrentItem());
        assertEquals("You have read every tip. Well done! \uD83D\uDE09", text(page(allRead, null), R.id.tips_last_body_tv));
    }

    @Test
    public void promotedTipShowsAnAppCardThatOpensTheStore() {
        // Among laid-out pages, the one whose download button is visible is the promoted card; the
        // loop keeps the last match.
        stored(2, System.currentTimeMillis() - DAY);
        TipsActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View promoted = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.tips_download).getVisibility() == View.VISIBLE) {
                promoted = pager.getChildAt(i);
            }
        }
        assertEquals("Blue Light Filter", text(promoted, R.id.download_tv));
        assertEquals("Screens and sleep", text(promoted, R.id.tips_title_tv_selfad));
        promoted.findViewById(R.id.tips_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent targets the Play Store package with the promoted app's id in its data.
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().contains("id=com.eyefilter.nightmode.bluelightfilter"));
    }

    @Test
    public void listShowsTheUnlockedTipsAndOpensTheTappedOne() {
        // The time is now, so opening the list unlocks nothing; type 2 gives 4 rows, with
        // one-based numbers in the titles.
        stored(2, System.currentTimeMillis());
        TipsListActivity list = Robolectric.buildActivity(TipsListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.tips_list);
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals("3 / Sleep is part of training",
                ((TextView) listView.getAdapter().getView(2, null, listView).findViewById(R.id.tips_name_tv)).getText().toString());
        // Tapping row 1 passes itemtype 1; opening that intent shows page 1 and leaves the stored
        // type at 2.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("itemtype", -1));

        TipsActivity activity = open(intent);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, AppPrefs.getIntValue(context, "tips_card_type", 0));

        // With -1 (all read) the list shows 21 rows.
        stored(-1, System.currentTimeMillis());
        TipsListActivity all = Robolectric.buildActivity(TipsListActivity.class).setup().get();
        ListView allView = all.findViewById(R.id.tips_list);
        assertEquals(21, allView.getAdapter().getCount());
    }
}
