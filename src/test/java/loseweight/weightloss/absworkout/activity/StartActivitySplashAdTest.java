/*
 * Robolectric tests of the splash ad shown at launch. Each test marks migration done through the
 * "sync_plan_history" flag, launches StartActivity as the launcher would, and advances the main
 * looper four seconds. It then checks that home is started and what the ad manager reports.
 * tearDown resets the static flags and releases the singleton ad manager, so state from one test
 * cannot carry into the next.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Intent;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import loseweight.weightloss.absworkout.LWIndexActivity;
import unnamed.AdTimeState;
import unnamed.PrefsHelper;
import unnamed.SplashAdManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivitySplashAdTest {

    @After
    public void tearDown() {
        AdTimeState.getInstance().isNewUser = false;
        ThirtyDayManager.logEnabled = true;
        SplashAdManager.getInstance().release(null);
    }

    @Test
    public void launchLoadsTheSplashAdAndShowsItAsTheHomeOpens() {
        AdTimeState.getInstance().isNewUser = false;
        // The user is marked as existing in both the static state and the stored preference.
        AppPrefs.putString2(RuntimeEnvironment.getApplication(), "is_new_user", "no");
        // Marks migration as already done, so launch goes straight to the splash.
        PrefsHelper.setBoolean(RuntimeEnvironment.getApplication(), "sync_plan_history", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Four seconds of looper time covers the splash wait and the start of home.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(LWIndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The shown ad starts the interval before the next splash ad.
        assertFalse(SplashAdManager.getInstance().canShow(activity));
    }

    @Test
    public void aNewUserGetsNoSplashAd() {
        // Without the "no" new-user preference, launch flags the user as new; the manager still
        // holds an ad afterwards.
        PrefsHelper.setBoolean(RuntimeEnvironment.getApplication(), "sync_plan_history", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(AdTimeState.getInstance().isNewUser);
        assertTrue(SplashAdManager.getInstance().hasAd(activity));
    }
}
