package unnamed;

import android.app.Activity;
import android.util.Log;

import com.dalrarix.lib.RateUsDialog;
import com.dalrarix.lib.callback.LifecycleCallback;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.RatePrefs;
import loseweight.weightloss.absworkout.base.App;

public class RateUsHelper {

    /**
     * Counts 4 and 9 show the rating dialog and advance the count. Any other count up to 10
     * advances only while App.canCountRate is set, and that flag is then cleared. Counts above 10
     * are left unchanged.
     */
    public void checkAndShowRate(Activity activity, LifecycleCallback listener) {
        RatePrefs ratePrefs = new RatePrefs(activity);
        int count = ratePrefs.getRateCount();
        Log.e("--count", count + "---");
        if (count == 4 || count == 9) {
            // rate
            try {
                new RateUsDialog(AnalyticsUtils.trackingCategory).show(activity, listener);
            } catch (Exception e) {
                e.printStackTrace();
                new RateUsDialog(AnalyticsUtils.trackingCategory).show(activity, listener);
            }
            // Advancing the count keeps the dialog from showing twice at the same value.
            ratePrefs.saveRateCount(count + 1);

            App.canCountRate = false;
        } else if (count <= 10 && App.canCountRate) {
            ratePrefs.saveRateCount(count + 1);
            App.canCountRate = false;
        }
    }
}
