/*
 * Hosts a result page whose cards a ResultPageManager builds into result_ll, and forwards the
 * fragment's lifecycle to that manager. initData creates the BMI, reminder, self-spread, ad and
 * tips items and registers them in that order. The weight methods delegate to the BMI item, so
 * they do nothing until initData has run.
 */
package unnamed;

import android.support.v4.widget.NestedScrollView;
import android.widget.LinearLayout;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.base.BaseFragment;

public class ResultPageFragment extends BaseFragment {

    public NestedScrollView scrollView;
    // ~ Instance fields
    // --------------------------------------------------------------------------------------------
    private LinearLayout resultLayout;
    private BmiResultItem bmiPart;
    private ReminderItem reminderPart;
    private SelfSpreadItem spreadPart;
    private AdItem adPart;
    private TipsItem tipsPart;

    private ResultPageListener listener;

    private ResultPageManager controller;

    public ResultPageFragment() {
    }

    public void setListener(ResultPageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.rp_fragment_result;
    }

    @Override
    public void initViews() {
        resultLayout = (LinearLayout) findView(R.id.result_ll);
        // The scroll container's id comes from the result page library's R, not this module's.
        scrollView = (NestedScrollView) findView(com.zj.ui.resultpage.R.id.result_view);
    }

    @Override
    public void initData() {
        bmiPart = new BmiResultItem();
        reminderPart = new ReminderItem();
        spreadPart = new SelfSpreadItem();
        adPart = new AdItem();
        tipsPart = new TipsItem();
        // The manager is bound to this fragment's activity, resultLayout and the fragment itself,
        // and receives the five items in this order.
        controller = new ResultPageManager.Builder(getActivity(), resultLayout)
                .setFragment(this)
                .addItem(bmiPart)
                .addItem(reminderPart)
                .addItem(spreadPart)
                .addItem(adPart)
                .addItem(tipsPart)
                .build();
    }

    /**
     * Asks the manager to refresh. Before initData this does nothing.
     */
    public void updateController() {
        if (controller != null) {
            controller.refresh();
        }
    }

    /**
     * Returns false before initData. Otherwise it returns the BMI part's saveWeight() result.
     */
    public boolean saveWeight() {
        return bmiPart != null ? bmiPart.saveWeight() : false;
    }

    public void editWeight() {
        if (bmiPart != null) bmiPart.onEditWeight();
    }

    public void connectGoogleFit() {
        if (bmiPart != null) bmiPart.connectGoogleFit();
    }

    /**
     * A card is about to open another screen: the weight entered so far is saved first.
     */
    public void onItemClick() {
        saveWeight();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause forwards to pause(), and onResume forwards to reloadAndResume(). Both skip the
        // call when the controller is null.
        if (controller != null) controller.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) controller.reloadAndResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy runs after super.onDestroy and only when initData created the controller.
        if (controller != null) controller.destroy();
    }

    public interface ResultPageListener {
    }
}
