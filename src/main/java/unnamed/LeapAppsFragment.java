/*
 * Shows a self-promotion view in this fragment's container and sends its click events to
 * analytics. The saved gender picks the layout variant.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.cylalor.selfspread.SelfSpreadManager;
import loseweight.weightloss.absworkout.base.BaseFragment;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import loseweight.weightloss.absworkout.R;

public class LeapAppsFragment extends BaseFragment {
    private RelativeLayout adContainer;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_leapapps;
    }

    @Override
    public void initViews() {
        adContainer = (RelativeLayout) findView(com.cylalor.thirtydaylib.R.id.bg_rl);
    }

    @Override
    public void initData() {
        // The value 0 is used when no gender has been saved.
        int gender = AppPrefs.getInt2(getActivity(), "user_gender", 0);

        SelfSpreadManager selfSpreadManager = new SelfSpreadManager();
        // Only a saved gender of 1 selects layout 1. Any other value, including the default 0,
        // selects layout 0.
        View spreadView = selfSpreadManager.setEnabled(AppConstants.isDebug).setLayout(gender != 1 ? 0 : 1).createSpreadView(getActivity(), adContainer, new SelfSpreadManager.OnSpreadClickListener() {
            @Override
            public void onEvent(String eventName, String label) {
                // The callback can fire after the fragment is detached, when getActivity() would
                // no longer give a usable context.
                if (!isAdded()) return;
                AnalyticsHelper.trackEvent(getActivity(), eventName, label);
            }
        });
        // On a null result, whatever the container already holds stays in place.
        if (spreadView != null) {
            adContainer.removeAllViews();
            adContainer.addView(spreadView);
        }
    }
}
