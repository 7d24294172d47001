/*
 * Configures the shared workout library at application startup and wires the app's reminders, ads,
 * crash reporting and analytics into it. onCreate applies the saved language first, because the
 * resulting locale string is passed to ThirtyDayManager.init. It then configures the recipes
 * library, registers the reminder callbacks and the ad hooks from registerCallbacks, installs the
 * crash handler, and may start crash reporting on a background thread. Every listener is set on
 * the ThirtyDayManager singleton, so the library decides when each one runs.
 */
package loseweight.weightloss.absworkout.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;
import com.obrobex.firebase_analytics.AnalyticsHelper;
import com.zj.lib.recipes.RecipesConfig;

import java.util.Locale;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.ExerciseResultActivity;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManager;
import loseweight.weightloss.absworkout.utils.reminder.ReminderNotifier;

import unnamed.AdType;
import unnamed.AdManager;
import unnamed.AdmobBannerManager;
import unnamed.CrashHandler;
import unnamed.FabricInitializer;
import unnamed.FullScreenAdManager;
import unnamed.FullScreenAdManager3;
import unnamed.PrefsHelper;
import unnamed.TabletBannerAdManager;

public class BaseApp extends MultiDexApplication {
    public static boolean isFlagOne = false;
    public static boolean isFlagTwo = false;
    public static boolean isFlagThree = false;
    public static boolean isFlagFour = false;
    public static boolean canCountRate = false;
    private static boolean isFlagSix = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动时国际化
        Locale locale = LanguageUtils.applyLanguage(this,
                AppPrefs.getIntValue(this, "langage_index", -1));
        Log.e("--language--", locale.getLanguage() + "---" + locale.getCountry());
        ThirtyDayManager manager = ThirtyDayManager.getInstance(this);
        // The locale string and the home and result activity classes are handed to the library
        // here.
        manager.init(this, LanguageUtils.localeToString(this, locale),
                "UA-XXXXXXXXX-X", LWIndexActivity.class,
                ExerciseResultActivity.class, true);
        manager.mode = 0;
        // The meal plan library returns to the home screen.
        RecipesConfig.configure(LWIndexActivity.class, "LWIndexActivity", 0, 0, 0, 0, true,
                "", "", "", "", "", "", "", "", 0);
        // Once the library finishes initialising, the reminder alarms are refreshed.
        manager.setInitCallback(new ThirtyDayManager.InitCallback() {
            @Override
            public void onInit() {
                ReminderManager manager1 = ReminderManager.getInstance();
                manager1.refreshAlarmsWithFlags(BaseApp.this, 1, true, false, false);
            }
        });
        // When the library reports an update, the pending tip notification is cancelled.
        manager.setUpdateListener(new ThirtyDayManager.UpdateListener() {
            @Override
            public void onUpdate() {
                new ReminderNotifier(BaseApp.this).cancelTip();
            }
        });
        registerCallbacks();

        // Replaces the process-wide default uncaught exception handler with CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // This value is read once at startup to decide whether crash reporting starts. The
        // analytics condition below re-reads the same setting on every check, so analytics follows
        // later changes while crash reporting does not.
        final boolean enableCrash = !com.obrobex.baseadlib.AdLibConfig.isTrackingDisabled(this);
        AnalyticsHelper.setCondition(new AnalyticsHelper.AnalyticsCondition() {
            @Override
            public boolean isEnabled() {
                return !com.obrobex.baseadlib.AdLibConfig.isTrackingDisabled(BaseApp.this);
            }
        });
        if (enableCrash) {
            try {
                // The enable_fabric preference defaults to true, so crash reporting starts unless
                // it was turned off.
                boolean enableFabric = PrefsHelper.getBoolean(this, "enable_fabric", true);
                if (enableFabric) {
                    // Initialisation runs off the main thread. The surrounding try covers only
                    // reading the preference and starting the thread, not failures inside run().
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FabricInitializer.initialize(getApplicationContext(),
                                    new com.crashlytics.android.Crashlytics(), new CrashlyticsNdk());
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        // The filter shows a purchase-failed dialog on the given activity. It returns true only
        // when show() returns without throwing. A null or finishing activity yields false, and so
        // does a BadTokenException thrown when the window is gone.
        manager.setActivityFilter(new ThirtyDayManager.ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                if (activity != null && !activity.isFinishing()) {
                    try {
                        ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activity);
                        builder.setTitle(R.string.purchased_failed_title);
                        builder.setMessage(R.string.purchased_failed);
                        // Both buttons have empty handlers, so each one just closes the dialog.
                        builder.setPositiveButton(R.string.ttslib_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create();
                        builder.show();
                        return true;
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // When the library hands over a context through this callback, a reminder is scheduled.
        manager.setActionStartListener(new BLDoActionActivity.ContextCallback() {
            @Override
            public void onContextReady(Context context) {
                ReminderNotifier notifier = new ReminderNotifier(context);
                notifier.scheduleReminder(true);
            }
        });

        // Selects the full ad type on the shared AdManager.
        AdManager.getInstance().setType(AdType.FULL);
    }

    /**
     * Starts the ad SDK before a native placement asks for its ads.
     */
    public static void initAds(Context context) {
        com.obrobex.admob.AdmobInitializer.init(context);
    }

    /**
     * Attaches ad behaviour to the workout screen hooks of ThirtyDayManager; onCreate calls it
     * after the manager has been initialised.
     */
    private void registerCallbacks() {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(this);
        manager.setActionPauseListener(new BLDoActionActivity.ActivityCallback() {
            @Override
            public void handle(Activity activity) {
                // On pause, a tablet banner is loaded and a full-screen ad from
                // FullScreenAdManager3 is shown.
                TabletBannerAdManager.getInstance().loadAd(activity);
                FullScreenAdManager3.getInstance().showAd(activity);
            }
        });

        manager.setActionTickListener(new BLDoActionActivity.ActivityInterceptor() {
            @Override
            public void prepare(Activity activity) {
                // prepare preloads the full-screen ad so that intercept can show it later.
                FullScreenAdManager.getInstance().loadAd(activity);
            }

            @Override
            public boolean intercept(Activity activity, final BLDoActionActivity.ActionCallback callback) {

                // intercept returns whether an ad was shown. The callback's onFinish is delivered
                // only when that ad is dismissed, and a null callback is skipped.
                boolean shown = FullScreenAdManager.getInstance()
                        .showAd(activity, new FullScreenAdManager.FullScreenCallback() {
                            @Override
                            public void onDismiss() {
                                if (callback != null) {
                                    callback.onFinish();
                                }
                            }
                        });
                return shown;
            }
        });

        // This handles the banner's lifecycle on the hosting screen: the banner loads on create,
        // is shown in the given container on attach, and a pending ad is loaded on progress.
        manager.setActionEndListener(new BLDoActionActivity.ActivityHostCallbacks() {
            @Override
            public void onCreate(Activity activity) {
                AdmobBannerManager.getInstance().loadAd(activity);
            }

            @Override
            public void attach(Activity activity, ViewGroup container) {
                AdmobBannerManager.getInstance().showAd(activity, container);
            }

            @Override
            public void onProgress(Activity activity) {
                AdmobBannerManager.getInstance().loadPendingAd(activity);
            }

            @Override
            public void onDestroy(Activity activity) {
                // The banner is detached from its parent before the next pending ad is loaded, so
                // it does not stay attached to the destroyed screen.
                AdmobBannerManager.getInstance().removeFromParent();
                AdmobBannerManager.getInstance().loadPendingAd(activity);
            }
        });
    }
}
