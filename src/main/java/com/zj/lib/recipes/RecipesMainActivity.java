/*
 * Hosts the recipes screen: it shows the fragment from RecipesFragmentFactory, plus an animated
 * menu icon that opens an ad in funnyAdContainer, and routes back and up navigation to the host's
 * home activity. Opening it replaces the caller, and leaving it starts RecipesConfig.homeClass and
 * finishes itself, so the screen does not simply return to a previous activity. The icon's
 * animation loop is driven by menuAnimator, menuAnimating and handler; it is stopped in onPause
 * and restarted in onResume. funnyAd holds the ad controller from showFunnyAd until the ad
 * finishes, back is pressed or the activity is destroyed.
 */
package com.zj.lib.recipes;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zj.lib.recipes.util.AdStateHelper;
import com.zj.lib.recipes.util.EventTracker;
import com.zj.lib.recipes.util.FragmentSwitcher;
import com.zj.lib.recipes.promote.ad.AdCallback;
import com.zj.lib.recipes.promote.ad.AdCalendarController;
import com.zj.lib.recipes.fragment.RecipesFragmentFactory;

public class RecipesMainActivity extends ToolbarActivity {

    private FrameLayout funnyAdContainer;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RecipesMainActivity.class));
        if (RecipesConfig.mainTransition != null) {
            activity.overridePendingTransition(RecipesConfig.mainTransition[0],
                    RecipesConfig.mainTransition[1]);
        }
        // The caller is finished right after the transition is set, so back from this screen
        // cannot return to it; goHome takes that role.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        funnyAdContainer = (FrameLayout) findViewById(R.id.ly_funny_ad);

        FragmentSwitcher.replaceFragment(getSupportFragmentManager(), R.id.container, RecipesFragmentFactory.create(),
                "Recipes30DaysFragment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipes_main;
    }

    @Override
    protected void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.recipes_diet_plan);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While an ad controller exists, back only closes the ad: it records the ad as shown,
            // releases the controller and consumes the key so the activity stays open.
            if (funnyAd != null) {
                AdStateHelper.setAdShown(this, true);
                funnyAd.release();
                funnyAd = null;
                return true;
            } else {
                // Without an ad, back leaves through goHome, which already finishes this activity
                // before super.onKeyDown runs.
                goHome();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goHome() {
        EventTracker.trackEvent(RecipesMainActivity.this, "食谱入口页", "点击返回", "");

        // homeClass must have been set through RecipesConfig.configure before this screen is left.
        startActivity(new Intent(this, RecipesConfig.homeClass));
        if (RecipesConfig.homeTransition != null) {
            overridePendingTransition(RecipesConfig.homeTransition[0],
                    RecipesConfig.homeTransition[1]);
        }
        finish();
    }

    private MenuItem appWallItem;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recipes_menu_main, menu);

        appWallItem = menu.findItem(R.id.action_appwall);

        if (RecipesConfig.funnyAdEnabled) {
            // Built in a posted Runnable, so the action view is attached on a later main-loop pass
            // after this method returns. Any exception raised while building it is caught and
            // printed rather than thrown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageView view = new ImageView(RecipesMainActivity.this);
                        view.setImageResource(RecipesConfig.funnyAdIcon);
                        // The animator is loaded and targeted at the view here, before the view
                        // becomes the menu item's action view.
                        startMenuAnimation(view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventTracker.trackEvent(RecipesMainActivity.this, "食谱入口页", "点击情趣广告", "");
                                showFunnyAd();
                            }
                        });
                        int padding = getResources().getDimensionPixelSize(R.dimen.recipes_video_list_tab_action_padding);
                        view.setPadding(padding, 0, padding, 0);
                        appWallItem.setActionView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (appWallItem != null) {
                appWallItem.setVisible(false);
            }
        }
        return true;
    }

    private Animator menuAnimator;
    private boolean menuAnimating = false;
    private Handler handler = new Handler();
    @Override
    protected void onPause() {
        // Posted on the same handler as the menu setup, so it runs after any menu Runnable already
        // queued. Stopping discards menuAnimator, so the restart in onResume loads a fresh
        // animator targeted at the current action view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appWallItem != null && appWallItem.getActionView() != null) {
                    stopMenuAnimation(appWallItem.getActionView());
                }
            }
        });

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appWallItem != null && appWallItem.getActionView() != null) {
                    startMenuAnimation(appWallItem.getActionView());
                }
            }
        });
    }

    private AdCalendarController funnyAd;

    private void showFunnyAd() {
        if (funnyAd == null) {
            // Created on first use and reused until onAdFinished, the back key or onDestroy
            // releases it and sets the field back to null. A null field is how onKeyDown tells
            // that no ad is open.
            funnyAd = new AdCalendarController(this, new AdCallback() {
                @Override
                public void onAdFinished() {
                    AdStateHelper.setAdShown(RecipesMainActivity.this, true);

                    if (funnyAd != null) {
                        funnyAd.release();
                        funnyAd = null;
                    }
                }
            });
        }

        // The shown flag is cleared before each show and set again when the ad is closed by either
        // path.
        AdStateHelper.setAdShown(this, false);
        funnyAd.show(funnyAdContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (funnyAd != null) {
            funnyAd.release();
            funnyAd = null;
        }
    }

    private void startMenuAnimation(View view) {
        // menuAnimating stops repeated calls, such as from onResume and the menu Runnable, from
        // adding another end listener to an animator that is already running.
        if (view == null || menuAnimating) {
            return;
        }

        menuAnimating = true;

        if (menuAnimator == null) {
            menuAnimator = AnimatorInflater.loadAnimator(this, R.animator.recipes_menu_anim);
            menuAnimator.setTarget(view);
        }

        menuAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                try {
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (animation != null && animation == menuAnimator) {
                                        animation.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        if (!menuAnimator.isStarted()) {
            // The start delay stays set on the animator, so each later loop waits the 500 ms post
            // plus this 1000 ms before running again.
            menuAnimator.setStartDelay(1000);
            menuAnimator.start();
        }
    }

    private void stopMenuAnimation(View view) {
        try {
            if (menuAnimator != null) {
                // Listeners are removed before end(), because end() reports onAnimationEnd, which
                // would otherwise schedule another restart.
                menuAnimator.removeAllListeners();
                menuAnimator.end();
                menuAnimator.cancel();

                menuAnimator = null;
            }
            // Cleared even when no animator exists, so the next startMenuAnimation call can run.
            menuAnimating = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
