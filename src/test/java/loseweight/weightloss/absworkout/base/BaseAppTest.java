/*
 * Checks that start-up of App, run when Robolectric creates the application, installs the library
 * callbacks and listeners on the ThirtyDayManager singleton and a CrashHandler as the default
 * uncaught-exception handler. It then opens a plain Activity, checks that the manager's activity
 * filter accepts it, and checks that the latest dialog is showing.
 */
package loseweight.weightloss.absworkout.base;

import android.app.Activity;

import com.cylalor.thirtydaylib.ThirtyDayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CrashHandler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    @Test
    public void startUpRegistersTheLibraryHooks() {
        // The cast succeeds only when App is the application class the manifest declares.
        App app = (App) RuntimeEnvironment.getApplication();
        ThirtyDayManager manager = ThirtyDayManager.getInstance(app);

        assertNotNull(manager.initCallback);
        assertNotNull(manager.updateListener);
        assertNotNull(manager.actionStartListener);
        assertNotNull(manager.actionPauseListener);
        assertNotNull(manager.actionTickListener);
        assertNotNull(manager.actionEndListener);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // Any Activity, not just an app screen, must pass the filter and end with the latest
        // dialog showing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(manager.activityFilter.accept(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
