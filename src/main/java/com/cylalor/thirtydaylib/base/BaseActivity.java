package com.cylalor.thirtydaylib.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cylalor.thirtydaylib.R;

/**
 * The activities' base: shows getLayoutId(), sets the layout's R.id.toolbar (if any) as the
 * action bar, then calls findViews(), initViews(), initData() and setToolbar() in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public boolean isBaseReady = true;
    public boolean pageFlag = true;
    public boolean firstEntry = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        findViews();
        initViews();
        initData();
        setToolbar();
    }

    /** The page's name for analytics and logs. */
    public abstract String getPageName();

    public abstract int getLayoutId();

    public void findViews() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    /** Sets the title and the buttons of the action bar. */
    public void setToolbar() {
    }
}
