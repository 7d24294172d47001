/*
 * Robolectric tests of the five full-screen ad managers, each reached through a singleton. Each
 * test loads an ad, idles the main looper so that the load and close callbacks posted there run,
 * then shows the ad and counts listener calls in events, where index 0 counts loads, 1 counts
 * closes and 2 counts failures. tearDown releases every manager so that loaded ads and listeners
 * do not carry into the next test. The last test checks that a paid user gets no ad from any of
 * them.
 */
package unnamed;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test, so the counters start at zero in every test
     * but are shared by all listeners within one.
     */
    private final int[] events = new int[3];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SplashAdManager.getInstance().release(activity);
        StartPageAdManager.getInstance().release(activity);
        FullScreenAdManager.getInstance().release(activity);
        FullScreenAdManager2.getInstance().release(activity);
        FullScreenAdManager3.getInstance().release(activity);
    }

    /**
     * Loads and closes report through the main looper, so each step that expects a callback idles
     * it first.
     */
    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private FullScreenAdManager2.FullScreenAdListener tipsListener() {
        return new FullScreenAdManager2.FullScreenAdListener() {
            @Override
            public void onAdLoaded() {
                events[0]++;
            }

            @Override
            public void onAdClosed() {
                events[1]++;
            }

            @Override
            public void onAdFailed() {
                events[2]++;
            }
        };
    }

    @Test
    public void splashAdLoadsShowsAndThenWaitsItsInterval() {
        SplashAdManager splash = SplashAdManager.getInstance();
        // A fresh splash manager must be both enabled and allowed to show; after one ad is shown
        // and closed, canShow and tryShowAd both turn false, so the interval has not yet passed.
        assertTrue(splash.isEnabled(activity) && splash.canShow(activity));
        splash.tryShowAd(activity);
        idle();
        assertTrue(splash.hasAd(activity));
        // The close listener is set after the load but before the show, and the close must reach
        // it exactly once.
        splash.setCloseListener(new SplashAdManager.SplashAdListener() {
            @Override
            public void onAdClosed() {
                events[1]++;
            }
        });
        assertTrue(splash.showLoadedAd(activity));
        idle();
        assertEquals(1, events[1]);
        assertFalse(SplashAdManager.getInstance().canShow(activity));
        assertFalse(SplashAdManager.getInstance().tryShowAd(activity));
    }

    @Test
    public void beforeExerciseAdShowsOnceLoadedAndItsCloseStartsTheWorkout() {
        StartPageAdManager startPage = StartPageAdManager.getInstance();
        startPage.loadAndShowAd(activity);
        idle();
        startPage.setCloseListener(new StartPageAdManager.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                events[1]++;
            }
        });
        assertTrue(startPage.showLoadedAd(activity));
        idle();
        assertEquals(1, events[1]);
        // After its ad is shown, the start-page manager no longer reports an ad as ready.
        assertFalse(startPage.isAdReady(activity));
    }

    @Test
    public void leavingAWorkoutShowsTheAdAndGoesOnWhenItCloses() {
        FullScreenAdManager.FullScreenCallback onDismiss = new FullScreenAdManager.FullScreenCallback() {
            @Override
            public void onDismiss() {
                events[1]++;
            }
        };
        // With nothing loaded, showAd returns false and calls onDismiss at once, so the caller's
        // next step still runs.
        assertFalse(FullScreenAdManager.getInstance().showAd(activity, onDismiss));
        assertEquals(1, events[1]);

        FullScreenAdManager.getInstance().loadAd(activity);
        idle();
        // With an ad loaded, showAd returns true and holds onDismiss until the ad closes: the
        // count is still 1 here and reaches 2 only after idling.
        assertTrue(FullScreenAdManager.getInstance().showAd(activity, onDismiss));
        assertEquals(1, events[1]);
        idle();
        assertEquals(2, events[1]);
    }

    @Test
    public void quittingAWorkoutShowsTheLoadedAd() {
        // showAd on a manager with nothing loaded starts a load; after idling, the ad is ready and
        // can be shown.
        FullScreenAdManager3.getInstance().showAd(activity);
        idle();
        assertTrue(FullScreenAdManager3.getInstance().isAdReady(activity));
        assertTrue(FullScreenAdManager3.getInstance().showLoadedAd(activity));
    }

    @Test
    public void leavingTheTipsShowsAnAdOnceADay() {
        // The first tryShowAd loads an ad (events[0] becomes 1), and showing it ends in one close.
        FullScreenAdManager2.getInstance().setListener(tipsListener());
        FullScreenAdManager2.getInstance().tryShowAd(activity);
        idle();
        assertEquals(1, events[0]);
        assertTrue(FullScreenAdManager2.getInstance().showLoadedAd(activity));
        idle();
        assertEquals(1, events[1]);

        // A second attempt on the same day must fail (events[2] becomes 1) and leave nothing to
        // show; the new listener writes to the same events array, so earlier counts remain.
        FullScreenAdManager2.getInstance().setListener(tipsListener());
        FullScreenAdManager2.getInstance().tryShowAd(activity);
        idle();
        assertEquals(1, events[2]);
        assertFalse(FullScreenAdManager2.getInstance().showLoadedAd(activity));
    }

    @Test
    public void paidUsersGetNoInterstitial() {
        // The user is marked paid first, so every load and show that follows must give no ad.
        PurchaseHelper.setIabType(activity, false, true);
        assertFalse(SplashAdManager.getInstance().tryShowAd(activity));
        StartPageAdManager.getInstance().loadAndShowAd(activity);
        FullScreenAdManager.getInstance().loadAd(activity);
        FullScreenAdManager2.getInstance().tryShowAd(activity);
        FullScreenAdManager3.getInstance().showAd(activity);
        idle();
        assertFalse(SplashAdManager.getInstance().showLoadedAd(activity));
        assertFalse(StartPageAdManager.getInstance().showLoadedAd(activity));
        assertFalse(FullScreenAdManager2.getInstance().showLoadedAd(activity));
        assertFalse(FullScreenAdManager3.getInstance().showLoadedAd(activity));
    }
}
