/*
 * Base screen that fixes the setup order for every subclass and blocks key and back handling while
 * the activity is stopped. onCreate reads the page name, sets the layout, attaches an optional
 * toolbar, then calls initViews, initData and initListeners in that order. On each onStart, a
 * static RecipeItem shared by all subclasses is passed to its category's onDataReady. The
 * isStopped flag is set by onStop and onSaveInstanceState and cleared by onCreate, onStart and
 * onResume.
 */
package com.cylalor.sevendays.recipe.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.cylalor.sevendays.recipe.R;

import unnamed.RecipeItem;

/**
 * base activity
 */
public abstract class BaseActivity extends AppCompatActivity {
  protected Toolbar toolbar;
  protected String title = "";
  /**
   * True from onStop or saved state until the next start or resume; while true, onKeyDown consumes
   * every key and onBackPressed does nothing.
   */
  private boolean isStopped;

  /**
   * Static, so every activity of this class sees the same value until clearConfig sets it to null.
   */
  public static RecipeItem config;

  public static void setConfig(RecipeItem config) {
    BaseActivity.config = config;
  }

  public static void clearConfig() {
    config = null;
  }
  public BaseActivity() {}
  public abstract int getLayoutId();
  public StringBuffer textBuffer = new StringBuffer();
  public boolean initialized = false;

  public abstract String getPageName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A null page name becomes "", so title is never null.
    title = getPageName();
    if (title == null) {
      title = "";
    }

    super.onCreate(savedInstanceState);

    setContentView(getLayoutId());

    // The toolbar is optional: a layout without R.id.toolbar keeps the default action bar
    // handling.
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (null != toolbar) {
      setSupportActionBar(toolbar);
    }

    // initData runs after initViews, so it can fill views that are already found.
    initViews();
    initData();
    initListeners();
    isStopped = false;
  }

  public abstract void initViews();

  public abstract void initData();

  public abstract void initListeners();

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      isStopped = true;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    isStopped = true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    isStopped = false;

    // Exceptions and Errors from the callback are printed and swallowed, so onStart still
    // completes.
    try {
      if (config != null && config.category != null) {
        config.category.onDataReady(this, getClass().getSimpleName());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error error) {
      error.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (isStopped) return true;
    else return super.onKeyDown(keyCode, event);
  }

  @Override public void onBackPressed() {
    if (isStopped) return;
    else super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    isStopped = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
