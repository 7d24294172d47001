/*
 * Inflates the layout named by getLayoutId without attaching it to the container. Once the host
 * activity is created, it calls initViews before initData, so subclasses look up their views
 * before filling them.
 */
package loseweight.weightloss.absworkout.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * 获取页面布局的资源Id
     */
    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * Returns null when the fragment has no view yet or its view was destroyed, so callers outside
     * initViews and initData must check the result.
     */
    protected final View findView(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called by the host when the data shown may have changed.
     */
    public void onDataRefresh() {
    }
}
