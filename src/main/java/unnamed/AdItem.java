/*
 * Supplies the result page's banner-ad card. It inflates a frame, asks the shared
 * TabletBannerAdManager to show an ad in it, and passes pause, resume and destroy on to that same
 * singleton. The activity saved in createView is the one onDestroy later releases the ad against.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import loseweight.weightloss.absworkout.R;

public class AdItem extends ResultItem {

    private Activity activity;

    @Override
    public String getKey() {
        return "i_ad";
    }

    @Override
    public View createView(Activity activity, ViewGroup root) {
        this.activity = activity;
        // The frame is inflated with attachToRoot false, so the caller decides where it is added.
        FrameLayout v = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_result_alone_item, root, false);
        if(!TabletBannerAdManager.getInstance().showAd(activity, v)){
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TabletBannerAdManager.getInstance().hide();
        if(activity != null) {
            TabletBannerAdManager.getInstance().release(activity);
        }
    }

    @Override
    public void onPause() {
        TabletBannerAdManager.getInstance().pause();
        super.onPause();
    }


    @Override
    public void onResume() {
        TabletBannerAdManager.getInstance().resume();
        super.onResume();
    }
}
