/*
 * Base activity for the recipes screens. onCreate applies the configured locale, inflates the
 * subclass's layout, installs its R.id.toolbar as the action bar and only then calls setupToolbar,
 * so subclasses can use getSupportActionBar there. onStart reports each screen by its simple class
 * name and catches any Exception or Error from tracking.
 */
package com.zj.lib.recipes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zj.lib.recipes.util.EventTracker;
import com.zj.lib.recipes.util.LocaleHelper;

public abstract class ToolbarActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void setupToolbar();

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper.applyLocale(this, RecipesConfig.getLocale(this));

        setContentView(getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            EventTracker.trackScreen(ToolbarActivity.this, this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
