/*
 * Robolectric tests of the banner and card ad managers, each reached through a singleton with
 * loadAd, showAd and release. showAd returns whether it placed a view in the given container, and
 * the tests read that view's text to check it shows "Ad". Remote settings are written as one JSON
 * string under "config" in AdConfigStore's preferences, which the managers and the self-promotion
 * items read. PurchaseHelper.setIabType marks the user as paid. Because the managers are
 * singletons, tearDown releases each of them so an ad loaded in one test is not still present in
 * the next.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.cc.promote.nativead.NativeAdConfig;
import com.cylalor.thirtydaylib.config.AdSwitches;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.activity.LWCalendarActivity;
import loseweight.weightloss.absworkout.ads.CalendarAdManager;
import loseweight.weightloss.absworkout.ads.PauseAdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Fixed qualifiers give every test the same screen size and density, whatever resources or layout
 * choices depend on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannerAdsTest {
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // A plain Activity serves only as context and host; the real screens are built in the
        // tests that need them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        AdmobBannerManager.getInstance().release(activity);
        TabletBannerAdManager.getInstance().release(activity);
        BannerAdManager.getInstance().release(activity);
        CardAdManager.getInstance().release(activity);
        // CalendarAdManager.release takes no activity, unlike the other four managers.
        CalendarAdManager.getInstance().release();
    }

    /**
     * Returns the text of the container's first child, or null when there is no child (getChildAt
     * gives null, and instanceof is false) or the child is not a TextView.
     */
    private static String adText(ViewGroup container) {
        View view = container.getChildAt(0);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void workoutRestBannerShowsTheAd() {
        AdmobBannerManager.getInstance().loadAd(activity);
        assertTrue(AdmobBannerManager.getInstance().showAd(activity, container));
        assertEquals("Ad", adText(container));
    }

    @Test
    public void resultPageAdItemHostsTheBanner() {
        TabletBannerAdManager.getInstance().loadAd(activity);
        // AdItem's view must host the banner that TabletBannerAdManager loaded just before, so the
        // banner's TextView is the item's first child.
        ViewGroup item = (ViewGroup) new AdItem().createView(activity, container);
        assertEquals("Ad", adText(item));
    }

    @Test
    public void reportTabShowsTheCardOrItsOwnBannerByTheRemoteFlag() {
        BannerAdManager.getInstance().loadAd(activity);
        assertTrue(BannerAdManager.getInstance().showAd(activity, container));
        assertEquals("Ad", adText(container));
        // Released before the second half so that the next loadAd starts fresh under the changed
        // config instead of reusing the card already shown.
        BannerAdManager.getInstance().release(activity);

        // commit writes synchronously, so the loadAd that follows already sees
        // ab_reportshow_banner set to "true"; the banner must then go into a new, separate
        // container.
        AdConfigStore.getPrefs(activity).edit().putString("config", "{\"ab_reportshow_banner\":\"true\"}").commit();
        FrameLayout banner = new FrameLayout(activity);
        BannerAdManager.getInstance().loadAd(activity);
        assertTrue(BannerAdManager.getInstance().showAd(activity, banner));
        assertEquals("Ad", adText(banner));
    }

    @Test
    public void routinesCardShowsTheAd() {
        CardAdManager.getInstance().loadAd(activity);
        assertTrue(CardAdManager.getInstance().showAd(activity, container));
        assertEquals("Ad", adText(container));
    }

    @Test
    public void calendarAndPauseCardsShowTheAd() {
        // The ad is preloaded before the calendar activity is built, so its ad_calendar container
        // already holds one view when setup finishes.
        CalendarAdManager.getInstance().preloadAd(activity);
        Activity calendar = Robolectric.buildActivity(LWCalendarActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) calendar.findViewById(loseweight.weightloss.absworkout.R.id.ad_calendar)).getChildCount());
        PauseAdManager.getInstance().preloadAd(activity);
        FrameLayout pause = new FrameLayout(activity);
        assertTrue(PauseAdManager.getInstance().showAd(activity, pause));
        assertEquals(1, pause.getChildCount());
    }

    /** The pause card asks its primary source only of a user who has not bought, and then by its switch. */
    @Test
    public void pauseCardPrimarySourceIsOffForPaidUsers() throws Exception {
        // A fresh instance rather than the singleton; its private adConfig field is read by
        // reflection to query the switch directly.
        PauseAdManager pause = new PauseAdManager();
        pause.preloadAd(activity);
        Field field = PauseAdManager.class.getDeclaredField("adConfig");
        field.setAccessible(true);
        NativeAdConfig config = (NativeAdConfig) field.get(pause);
        assertTrue(config.isPrimaryAdEnabled());
        // AdSwitches.primaryAdEnabled is a static global, so it is reset in finally to keep a
        // failed assertion from leaving it off for later tests.
        AdSwitches.primaryAdEnabled = false;
        try {
            assertFalse(config.isPrimaryAdEnabled());
        } finally {
            AdSwitches.primaryAdEnabled = true;
        }
        // Once the user is marked paid, the primary source stays off even though the switch is
        // back on.
        PurchaseHelper.setIabType(activity, false, true);
        assertFalse(config.isPrimaryAdEnabled());
    }

    /** The Report banner, once shown on the Report tab, moves to the calendar screen's Report. */
    @Test
    public void calendarOpensAfterTheReportBannerAndHoldsIt() {
        // With the flag set, opening home on tab 2 puts the banner in ad_layout; a calendar
        // activity built afterward must also have exactly one view in its own ad_layout.
        AdConfigStore.getPrefs(activity).edit().putString("config", "{\"ab_reportshow_banner\":\"true\"}").commit();
        Activity home = Robolectric.buildActivity(LWIndexActivity.class,
                new Intent(activity, LWIndexActivity.class).putExtra("TAG_TAB", 2)).setup().get();
        int banner = loseweight.weightloss.absworkout.R.id.ad_layout;
        assertEquals(1, ((ViewGroup) home.findViewById(banner)).getChildCount());
        Activity calendar = Robolectric.buildActivity(LWCalendarActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) calendar.findViewById(banner)).getChildCount());
    }

    @Test
    public void resultPageSelfPromotionShowsThePagerOfAppsNotInstalled() {
        // Two apps are listed, and the second uses this app's own package, which is installed, so
        // the pager is expected to hold one page, for the other app only.
        AdConfigStore.getPrefs(activity).edit().putString("config", "{\"selfspread\":{\"selfspread_scroll_ads\":["
                + "{\"package\":\"com.example.other\",\"app_name\":\"Other app\",\"market_url\":\"market://details?id=com.example.other\","
                + "\"bg_color\":[0,\"#3F51B5\",\"#2196F3\"]},"
                + "{\"package\":\"" + activity.getPackageName() + "\",\"app_name\":\"This app\",\"market_url\":\"market://x\","
                + "\"bg_color\":[0,\"#3F51B5\",\"#2196F3\"]}]}}").commit();
        View view = new SelfSpreadItem().createView(activity, container);
        assertNotNull(view);
        ViewPager pager = (ViewPager) view.findViewById(com.cylalor.selfspread.R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void resultPageSelfPromotionCardShowsThreeTimesUntilItsCodeRises() throws Exception {
        // The card's bg_img points at a real, empty file in the cache directory, so the card has
        // an image path that exists on disk.
        File image = new File(activity.getCacheDir(), "card.png");
        image.createNewFile();
        // %d receives the againShow value, which the test sets to 1 and then raises to 2.
        String card = "{\"selfspread\":{\"selfspread_card_ads\":[{\"package\":\"com.example.other\",\"bg_img\":\""
                + image.getPath() + "\",\"title\":\"Other app\",\"market_url\":\"market://x\",\"againShow\":%d}]}}";
        AdConfigStore.getPrefs(activity).edit().putString("config", String.format(card, 1)).commit();
        // With againShow at 1 the card shows three times, and the fourth createView returns null;
        // after raising againShow to 2 it is shown again.
        for (int i = 0; i < 3; i++) {
            View view = new SelfSpreadItem().createView(activity, container);
            assertEquals("Other app", ((TextView) view.findViewById(com.cylalor.selfspread.R.id.name_tv)).getText().toString());
        }
        assertNull(new SelfSpreadItem().createView(activity, container));
        AdConfigStore.getPrefs(activity).edit().putString("config", String.format(card, 2)).commit();
        assertNotNull(new SelfSpreadItem().createView(activity, container));
    }

    @Test
    public void paidUsersGetNoBannerOrCard() {
        // The user is marked paid before any load, so none of the three managers may place a view,
        // and the container stays empty.
        PurchaseHelper.setIabType(activity, false, true);
        AdConfigStore.getPrefs(activity).edit().putString("config", "{\"ab_reportshow_banner\":\"true\"}").commit();
        AdmobBannerManager.getInstance().loadAd(activity);
        TabletBannerAdManager.getInstance().loadAd(activity);
        CardAdManager.getInstance().loadAd(activity);
        assertFalse(AdmobBannerManager.getInstance().showAd(activity, container));
        assertFalse(TabletBannerAdManager.getInstance().showAd(activity, container));
        assertFalse(CardAdManager.getInstance().showAd(activity, container));
        assertEquals(0, container.getChildCount());
    }
}
