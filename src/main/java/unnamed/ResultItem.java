/*
 * Base type for one card on the result page. Each card reports a key and builds its view on
 * demand, and ResultPageManager stores cards by key and sends them lifecycle calls.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public abstract class ResultItem {
    protected Fragment fragment;

    public ResultItem(){

    }

    public abstract String getKey();

    public abstract View createView(Activity activity, ViewGroup root);

    public void onResume(){

    }

    public void onPause(){

    }

    public void onDestroy(){

    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }


    /**
     * When true, ResultPageManager keeps the built view and reuses it until destroy.
     */
    public boolean shouldCache() {
        return true;
    }
}
