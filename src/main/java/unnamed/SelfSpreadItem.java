/*
 * Result-page card keyed "i_alonead" whose view comes from a new SelfSpreadManager; each click
 * event from that view is sent to analytics.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.selfspread.SelfSpreadManager;
import com.obrobex.firebase_analytics.AnalyticsHelper;

public class SelfSpreadItem extends ResultItem {
    @Override
    public String getKey() {
        return "i_alonead";
    }

    @Override
    public View createView(final Activity activity, ViewGroup root) {
        SelfSpreadManager manager = new SelfSpreadManager();
        // The enabled state follows AppConstants.isDebug. Labels are logged with a "result:"
        // prefix, so a label "x" becomes "result:x".
        return manager.setEnabled(AppConstants.isDebug).createFallbackView(activity, root, new SelfSpreadManager.OnSpreadClickListener() {
            @Override
            public void onEvent(String action, String label) {
                if(activity != null){
                    AnalyticsHelper.logEvent(activity, action, "result:" + label);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
