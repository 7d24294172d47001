/*
 * Shows health tips one at a time as a swipeable deck of cards over a full-screen particle
 * animation, and may show a full-screen ad when the user leaves. initViews reads the saved
 * progress through loadTips, which sets how many cards exist (lastPos) and whether the user has
 * reached the end. showViewPager then builds the pager, at once when a tip was chosen from the
 * list, otherwise after a one-second handler delay. TipsPagerAdapter fills reused TipsHolder cards
 * as plain tips, as promotional cards for five fixed positions, or as a closing card at lastPos.
 * The shared main-thread handler starts the effects, the delayed typing animation and the delayed
 * pager setup, and onDestroy clears it before releasing the effects.
 */
package loseweight.weightloss.absworkout.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.MarketUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.AnalyticsHelper;
import com.obrobex.firebase_analytics.EventLogger;
import com.obrobex.funnyad.effects.EffectAnimation;
import com.obrobex.funnyad.effects.EffectChronometer;
import com.obrobex.funnyad.effects.ParticlesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.views.PrinterTextView;

import unnamed.AdTimeState;
import unnamed.AppUtils;
import unnamed.BubbleEffectFactory;
import unnamed.ExerciseTipsLoader;
import unnamed.FullScreenAdManager2;
import unnamed.StarEffectFactory;

public class TipsActivity extends BaseActivity {
  @Override
  public String getPageName() {
    return "Tips页面";
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_tips;
  }

  private ViewPager viewPager;
  private RelativeLayout viewPagerContainer;
  private ParticlesView particlesView;
  private EffectAnimation starEffect;
  private EffectAnimation bubbleEffect;

  @Override
  public void findViews() {
    viewPager        = (ViewPager) findViewById(R.id.viewpager);
    viewPagerContainer = (RelativeLayout) findViewById(R.id.viewPagerContainer);
    particlesView = (ParticlesView) findViewById(R.id.effects_view);
  }

  @Override
  public void initViews() {
    // finishTips subtracts this start time to log how long the screen was open.
    startTime = System.currentTimeMillis();
    timerStarted = false;
    isBaseReady = false;
    canShowAd = true;
    startEffectsLoading();
    // loadTips must run before showViewPager, because the adapter's page count and start page come
    // from lastPos, isFirstTime and isLastRound.
    loadTips();
    // -1 means the screen was opened without a chosen tip; any other value is used directly as the
    // pager index to open on.
    itemType = getIntent().getIntExtra("itemtype", -1);
    comePage = getIntent().getIntExtra("comepage", 1);
    viewPagerSetup = false;
    typingFinished = false;
    // The close callback finishes the screen, so when an ad is shown, leaving waits until the ad
    // is dismissed. New users get no ad, so for them nothing is set or loaded.
    if (!AdTimeState.getInstance().isNewUser) {
      FullScreenAdManager2.getInstance().setListener(new FullScreenAdManager2.FullScreenAdListener() {
        @Override
        public void onAdClosed() {
          finishTips();
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailed() {
        }
      });
      FullScreenAdManager2.getInstance().tryShowAd(this);
    }
    // setStatusBarColor only takes effect once the window draws its own system bar backgrounds, so
    // the flag is added first.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.tips_bg));
    }
    if (itemType != -1) {
      EventLogger.logEvent(this, "tipsListClick", itemType + "");
      showViewPager();
    } else {
      // Message 3 reaches the handler after 1000 ms and calls showViewPager, so the cards appear
      // after the effects have started.
      handler.sendEmptyMessageDelayed(3, 1000);
    }
  }

  private int getDefaultPos() {
    return 1;
  }


  /**
   * The effects are built on a worker thread, and message 0 then calls startEffects on the main
   * thread, where the handler was created.
   */
  private void startEffectsLoading() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        particlesView.setEffects(createEffects());
        handler.sendEmptyMessage(0);
      }
    }).start();
  }

  /**
   * Both effects share one chronometer, one anti-aliased paint and a rectangle covering the whole
   * screen, and are kept in fields so onDestroy can release them.
   */
  private List<EffectAnimation> createEffects() {
    List<EffectAnimation> effects = null;
    if (effects == null) {
      effects = new ArrayList<>();
    }
    if (effects.isEmpty()) {
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      Rect area = new Rect(0, 0, com.obrobex.funnyad.effects.DisplayUtils.getScreenWidth(this), com.obrobex.funnyad.effects.DisplayUtils.getScreenHeight(this));
      EffectChronometer chronometer = new EffectChronometer(this);
      StarEffectFactory factory = new StarEffectFactory(this, chronometer);
      starEffect = new EffectAnimation(factory, area, p);
      starEffect.setRepeatCount(-1);
      starEffect.setRepeatMode(1);
      effects.add(starEffect);
      BubbleEffectFactory bubbleFactory = new BubbleEffectFactory(this, chronometer);
      bubbleEffect = new EffectAnimation(bubbleFactory, area, p);
      bubbleEffect.setRepeatCount(-1);
      bubbleEffect.setRepeatMode(1);
      effects.add(bubbleEffect);
    }
    return effects;
  }


  private String[] titles;
  private String[] contents;

  /**
   * Advances the daily tip counter. Example with 20 tips: a stored type of 4 saved on an earlier
   * day becomes 5, lastPos becomes 5 and then 6, giving 7 pages. Reopening the same day keeps type
   * 4, so no new tip is shown.
   */
  public void loadTips() {
    //如果是第一次进入tips
    long time = AppPrefs.getLong2(this, "tips_card_time", 0L);
    int type = AppPrefs.getIntValue(this, "tips_card_type", 0);

    //items加载

    ExerciseTipsLoader.TipsData tipsData = ExerciseTipsLoader.loadTips(this);

    titles = tipsData.names;
    contents = tipsData.contents;

    //判断是第一次进入
    if (time == 0L) {
      isFirstTime = true;
    } else {
      isFirstTime = false;
    }
    // A negative type marks that every tip has been read, so from then on this branch is taken
    // whatever the date.
    if (ThirtyDayUtils.isSameDay(time, System.currentTimeMillis()) || type < 0) {
      advanced = false; //未提示
      if (type < 0) { //最后一个页面
        //如果在已经阅读完之后进入
        lastPos = contents.length - 1;
        isLastRound = true;
      } else {//未阅读完
        lastPos = type;
      }
    } else {
      // Only a day change moves to the next tip, and advanced tells the adapter to show the
      // new-tip icon.
      advanced = true;
      type = type + 1;
      // After the last tip the stored value becomes -1, so later visits go straight into the
      // finished branch above.
      if (type >= contents.length) {
        //阅读完了
        type = -1;
        lastPos = contents.length - 1;
        isLastRound = true;
      } else {
        lastPos = type;
      }
    }
    // The value logged and saved is the new one, so it is -1 once all tips have been read.
    AnalyticsHelper.logValue(this, "tips", type + "");
    AppPrefs.putIntApply(this, "tips_card_type", type);
    AppPrefs.putLong2(this, "tips_card_time", System.currentTimeMillis());
    // Moves lastPos one past the newest tip, so it indexes the closing card; with lastPos 5 it
    // becomes 6, and tips fill positions 0 to 5.
    lastPos++;
  }

  @Override
  public void setToolbar() {
    // Clears the title and uses a cross icon; the home press is handled as an exit in
    // onOptionsItemSelected.
    if (toolbar != null) {
      getSupportActionBar().setTitle("");
      toolbar.setNavigationIcon(R.drawable.ic_cross);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_tips, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        tryExit();
        break;
      // Opening the list leaves through finish directly rather than tryExit, so no exit ad is
      // attempted, and comepage is passed on to the list screen.
      case R.id.tips_menu:
        canShowAd = false;
        Intent intent = new Intent(this, TipsListActivity.class);
        intent.putExtra("comepage", comePage);
        startActivity(intent);
        EventLogger.logEvent(this, "TipsActivity", "进入tipsList界面");
        finish();
        break;
    }


    return super.onOptionsItemSelected(item);
  }

  /**
   * showLoadedAd returning false means no ad is shown, so the screen closes now; otherwise
   * onAdClosed calls finishTips once the ad is dismissed.
   */
  private void tryExit() {
    if (!FullScreenAdManager2.getInstance().showLoadedAd(this)) {
      finishTips();
    }
  }

  private void finishTips() {
    // Logs whole seconds spent on the screen, e.g. 95,400 ms is logged as "95".
    EventLogger.logEvent(this, "TipsActivityTime", (System.currentTimeMillis() - startTime) / 1000 + "");
    canShowAd = true;
    finish();
  }

  private int lastPos;


  /**
   * Created on the main thread, so every message runs there: 0 starts the effects, 2 starts typing
   * on the holder in msg.obj, 3 builds the pager.
   */
  private Handler      handler     = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        if (particlesView != null) {
          particlesView.startEffects();
        }
      } else if (msg.what == 2) {
        TipsHolder holder = (TipsHolder) msg.obj;
        if (holder != null) {
          holder.startTyping();
        }
      } else if (msg.what == 3) {
        showViewPager();
      }
    }
  };
  /**
   * Read by TipsHolder.startTyping and by the adapter to choose between animated typing and
   * showing the full text at once.
   */
  private boolean           typingFinished  = false;
  private int     comePage       = 1;
  /**
   * Lets showViewPager build the pager only once.
   */
  private boolean viewPagerSetup = false;
  private int     itemType       = -1;
  /**
   * True only when loadTips moved on to a new tip; the newest card then shows newsIcon.
   */
  private boolean advanced       = false;

  private void showViewPager() {
    // The flag is set before the null check, so even a failed attempt is not retried.
    if (viewPagerSetup) {
      return;
    }
    viewPagerSetup = true;
    if (viewPager == null || viewPagerContainer == null) {
      return;
    }
    // The pager takes 80% of the screen width and 82% of its height; with clipping turned off, the
    // neighbouring cards stay visible beside it.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (AppUtils.getScreenWidth(this) * 0.8f), (int) (AppUtils.getScreenHeight(this) * 0.82f));
    viewPager.setClipChildren(false);
    viewPagerContainer.setClipChildren(false);
    viewPager.setLayoutParams(layoutParams);
    viewPager.setAdapter(new TipsPagerAdapter());
    viewPager.setPageTransformer(true, new CardPageTransformer());
    // Start page: the chosen tip, else the closing card once all tips are read, else the first tip
    // on a first visit, else lastPos - 1, the newest tip just before the closing card.
    if (itemType != -1) {
      viewPager.setCurrentItem(itemType);
    } else {
      if (isLastRound) {
        viewPager.setCurrentItem(lastPos);
      } else {
        if (isFirstTime) {
          viewPager.setCurrentItem(0);
        } else {
          if (lastPos - 1 >= 0) {
            viewPager.setCurrentItem(lastPos - 1);
          }
        }
      }
    }
    // Keeps two pages on each side attached, so the partly visible neighbours are built and scaled
    // by the transformer.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setPageMargin(1);
    // Forward touches on the container so the neighbouring cards can be swiped too
    viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return viewPager.dispatchTouchEvent(event);
      }
    });
  }

  /**
   * Shrinks cards as they move away from the centre. At position 0.5 the scale is 0.92 + 0.08 ×
   * 0.5 = 0.96 and the card shifts 1.92 px back toward the centre; at 1 or more it stays at 0.92.
   */
  class CardPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
      if (position < -1) { //[-Infinity,-1)
        page.setScaleX(0.92f);
        page.setScaleY(0.92f);
      } else if (position <= 1) { // [-1,1]
        float scaleFactor = 0.92f + ((1 - 0.92f) * (1 - Math.abs(position)));
        page.setScaleX(scaleFactor);
        if (position > 0) {
          page.setTranslationX(-scaleFactor * 2f);
        } else if (position < 0) {
          page.setTranslationX(scaleFactor * 2f);
        }
        page.setScaleY(scaleFactor);
      } else { // (1,+Infinity]
        page.setScaleX(0.92f);
        page.setScaleY(0.92f);
      }
    }
  }

  private TipsHolder typingHolder;

  /**
   * Views of one card page, reused through recycledHolders; holderId is a unique key for both
   * holder maps.
   */
  public class TipsHolder {
    public RelativeLayout lastCardLayout;
    public TextView       numberText;
    public TextView       titleText;
    public PrinterTextView bodyText;
    public ScrollView     cardScroll;
    public ImageView      downloadBg;
    public LinearLayout   selfAdLayout;
    public TextView       selfAdTitle;
    public TextView       selfAdBody;
    public CardView       downloadCard;
    public ImageView      downloadIcon;
    public TextView       downloadText;
    public FrameLayout    adContainer;
    public TextView       lastBodyText;
    public ImageView      newsIcon;
    public View           itemView;
    public int            holderId;
    public LinearLayout downloadBgLayout;
    private boolean       typed     = false;
    private String        typedText = "";

    TipsHolder(ViewGroup parent) {
      // Inflated without attaching to the parent; instantiateItem adds itemView to the container
      // itself.
      itemView = getLayoutInflater().from(TipsActivity.this).inflate(R.layout.viewpager_tips, parent, false);
      cardScroll = (ScrollView) itemView.findViewById(R.id.tips_card_sv);
      lastCardLayout = (RelativeLayout) itemView.findViewById(R.id.tips_last_card_rl);
      numberText = (TextView) itemView.findViewById(R.id.tips_number_tv);
      titleText = (TextView) itemView.findViewById(R.id.tips_title_tv);
      bodyText = (PrinterTextView) itemView.findViewById(R.id.tips_body_tv);
      adContainer = (FrameLayout) itemView.findViewById(R.id.native_ad_layout);
      lastBodyText = (TextView) itemView.findViewById(R.id.tips_last_body_tv);
      newsIcon = (ImageView) itemView.findViewById(R.id.tips_news_tv);
      downloadBg = (ImageView) itemView.findViewById(R.id.download_bg);
      selfAdLayout = (LinearLayout) itemView.findViewById(R.id.tips_card_sv_selfad);
      selfAdTitle = (TextView) itemView.findViewById(R.id.tips_title_tv_selfad);
      selfAdBody = (TextView) itemView.findViewById(R.id.tips_body_tv_selfad);
      downloadCard = (CardView) itemView.findViewById(R.id.tips_download);
      downloadIcon = (ImageView) itemView.findViewById(R.id.download_iv);
      downloadText = (TextView) itemView.findViewById(R.id.download_tv);
      downloadBgLayout = (LinearLayout) itemView.findViewById(R.id.tips_download_bg);
      holderId = nextHolderId++;
    }

    public void checkTyped() {
      if (typed) {
        return;
      }
      if (adContainer != null) {
        typed = false;
      }
    }

    /**
     * Hides the title and passes the body's current text, trimmed, to the typing view with 5 as
     * its second argument, so the body must already be set, as instantiateItem does before calling
     * this.
     */
    public void prepareTyping() {
      titleText.setAlpha(0);
      typedText = bodyText.getText().toString().trim();
      bodyText.setPrintText(typedText, 5);
    }

    /**
     * Fades the title in over 1500 ms, then either types the body or, if typing is already marked
     * finished, shows the full text.
     */
    public void startTyping() {
      if (typingFinished) {
        titleText.setAlpha(1);
        bodyText.setText(typedText);
      } else {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(titleText, "alpha", 0, 1);
        animator.setDuration(1500);
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (typingFinished) {
              bodyText.setText(typedText);
            } else {
              bodyText.startPrint();
            }
          }
        });
        animator.start();
      }
    }
  }

  class TipsPagerAdapter extends PagerAdapter {


    @Override
    public int getCount() {
      // One page per tip up to the newest, plus the closing card at lastPos.
      return lastPos + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the holder as the page key, so a page belongs to it through
      // itemView.
      return view == ((TipsHolder) object).itemView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Reuse any holder released by destroyItem
      TipsHolder holder = null;
      // Takes any one released holder; the map is unordered, which does not matter because every
      // field used below is reset.
      for (Map.Entry<Integer, TipsHolder> entry : recycledHolders.entrySet()) {
        holder = entry.getValue();
        break;
      }
      if (holder == null) {
        holder = new TipsHolder(container);
      } else {
        recycledHolders.remove(holder.holderId);
      }
      // A reused holder may still show the closing card or a promotional layout, so the default
      // tip layout is restored first.
      holder.downloadCard.setVisibility(View.GONE);
      holder.adContainer.setVisibility(View.VISIBLE);
      holder.selfAdLayout.setVisibility(View.GONE);
      holder.cardScroll.setVisibility(View.VISIBLE);
      holder.downloadBg.setVisibility(View.GONE);
      holder.downloadBgLayout.setVisibility(View.GONE);
      holder.newsIcon.setVisibility(View.GONE);

      // The closing card shows one message when all tips are read and another while tips remain,
      // followed by one emoji built from its code point.
      if (position == lastPos) {
        holder.numberText.setText("");
        holder.cardScroll.setVisibility(View.GONE);
        holder.lastCardLayout.setVisibility(View.VISIBLE);
        String text;
        if (isLastRound) {
          text = getResources().getString(R.string.tips_last);
        } else {
          text = getResources().getString(R.string.tips_always);

        }
        String emoji = new String (Character.toChars(0x1F609));
        holder.lastBodyText.setText(text + " " + emoji);
        holder.adContainer.setVisibility(View.GONE);
      } else {
        holder.lastCardLayout.setVisibility(View.GONE);
        // The card number is 1-based, so position 0 is shown as tip 1.
        holder.numberText.setText(getString(R.string.tips_n, position + 1));

        holder.numberText.setTextColor(0x82282169);
        Drawable drawable= getResources().getDrawable(R.drawable.ic_tips_bulb);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.numberText.setCompoundDrawables(drawable, null, null, null);
        // Tips past the end of the loaded arrays keep whatever text the view already had.
        if (titles != null && titles.length > position) {
          holder.titleText.setText(titles[position]);
        }
        if (contents != null && contents.length > position) {
          holder.bodyText.setText(contents[position]);
        }
        // Only the positions listed in tipIds get a promotional card; for other positions the
        // index is -1.
        int alone = findIconIndex(position);
        if (alone >= 0) {
          holder.adContainer.setVisibility(View.GONE);
          holder.downloadCard.setVisibility(View.VISIBLE);
          holder.downloadText.setText(appNames[alone]);
          if (!TextUtils.isEmpty(iconNames[alone])) {
            Uri uri = getAssetUri(iconNames[alone]);
            if (uri != null) {
              Glide.with(TipsActivity.this).load(uri).into(holder.downloadIcon);
            }
          }
          holder.downloadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // First asks the store app to open the page by fixing its package; if that throws,
              // the same URL is opened by any handler without a fixed package.
              MarketUtils.createMarketIntent(TipsActivity.this, storeUrls[alone]);

              try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(storeUrls[alone]));
                intent.setPackage("com.android.vending");
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
                try {
                  Intent intent2 = new Intent(Intent.ACTION_VIEW);
                  intent2.setData(Uri.parse(storeUrls[alone]));
                  startActivity(intent2);
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }
            }
          });
          // With a background image, the tip text moves into selfAdLayout on top of it and the
          // normal scroll view is hidden.
          if (!TextUtils.isEmpty(imageNames[alone])) {
            holder.downloadBg.setVisibility(View.VISIBLE);
            Uri uri = getAssetUri(imageNames[alone]);
            if (uri != null) {
              Glide.with(TipsActivity.this).load(uri).into(holder.downloadBg);
            }
            holder.downloadBgLayout.setVisibility(View.VISIBLE);

            // flags value 1 keeps the dark text and default bulb on the lighter `_w` background;
            // any other value switches to white text and the white bulb.
            if (flags[alone] != 1) {
              holder.numberText.setTextColor(0xFFFFFFFF);
              Drawable drawable1= getResources().getDrawable(R.drawable.ic_tips_bulb_w);
              drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
              holder.numberText.setCompoundDrawables(drawable1, null, null, null);
              holder.downloadBgLayout.setBackground(getResources().getDrawable(R.drawable.tips_alonead_bg));
            } else {
              holder.downloadBgLayout.setBackground(getResources().getDrawable(R.drawable.tips_alonead_bg_w));
              holder.numberText.setTextColor(0x82282169);
            }
            holder.selfAdLayout.setVisibility(View.VISIBLE);
            holder.cardScroll.setVisibility(View.GONE);
            if (titles != null && titles.length > position) {
              holder.selfAdTitle.setText(titles[position]);
            }
            if (contents != null && contents.length > position) {
              holder.selfAdBody.setText(contents[position]);
            }
            if (flags[alone] != 1) {
              holder.selfAdTitle.setTextColor(0xFFFFFFFF);
              holder.selfAdBody.setTextColor(0xFFFFFFFF);
            } else {
              holder.selfAdTitle.setTextColor(0xFF282169);
              holder.selfAdBody.setTextColor(0xCF282169);
            }
          }
        }
        // On a first visit only the first card is checked; otherwise typing and the new-tip icon
        // are reserved for the newest tip when no tip was chosen from the list.
        if (isFirstTime) {
          if (position == 0) {
            holder.checkTyped();
          }
        } else {
          if (position == lastPos - 1 && itemType == -1) {
            if (advanced && !isLastRound) {
              holder.newsIcon.setVisibility(View.VISIBLE);
            } else {
              holder.newsIcon.setVisibility(View.GONE);
            }
            holder.checkTyped();
            // needsTyping is cleared on first use, so the typing animation is scheduled for one
            // card per screen opening, 2000 ms after the card is built.
            if (needsTyping && !typingFinished) {
              needsTyping = false;
              typingHolder = holder;
              holder.prepareTyping();
              Message msg = new Message();
              msg.what = 2;
              msg.obj = holder;
              handler.sendMessageDelayed(msg, 2000);
            }
          } else {
            if (itemType > -1 && position == itemType) {
              holder.checkTyped();
            }
          }
        }
      }
      container.addView(holder.itemView);
      // Bound holders are tracked by id until destroyItem moves them to the recycled map.
      boundHolders.put(holder.holderId, holder);
      return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      TipsHolder holder = (TipsHolder) object;
      boundHolders.remove(holder.holderId);
      container.removeView(holder.itemView);
      recycledHolders.put(holder.holderId, holder);
    }
  }

  private Map<Integer, TipsHolder> boundHolders   = new HashMap<>();
  private Map<Integer, TipsHolder> recycledHolders = new HashMap<>();



  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    getDefaultPos();
    // Drops pending messages so a delayed typing or pager message cannot run after the effects and
    // views are released.
    handler.removeCallbacksAndMessages(null);
    if (particlesView != null) {
      particlesView.stopEffects();
      particlesView.release();
      particlesView = null;
    }
    if (starEffect != null) {
      starEffect.release();
      starEffect = null;
    }
    if (bubbleEffect != null) {
      bubbleEffect.release();
      bubbleEffect = null;
    }
    // Frees Glide's in-memory image cache holding the promotional images loaded here.
    Glide.get(this).clearMemory();
    super.onDestroy();
  }

  /**
   * Incremented by each new TipsHolder to give it a unique id.
   */
  private int nextHolderId = 0;

  private boolean isLastRound = false;
  private boolean isFirstTime = false;
  /**
   * Cleared after the first typing animation is scheduled.
   */
  private boolean needsTyping = true;
  private boolean canShowAd   = true;
  private boolean timerStarted = false;
  private long startTime = 0;

  /**
   * tipIds and the arrays below are parallel: the same index gives the tip position, background
   * image, icon, store URL, label and colour flag of one promotional card, so they must keep the
   * same order and length.
   */
  private int[] tipIds = new int[] { 15, 3, 11, 7, 19 };
  private String[] imageNames = new String[] {
          "water.jpg",
          "blf.jpg",
          "butt.jpg",
          "pc.jpg",
          "pedometer.jpg"
  };
  private String[] iconNames = new String[] {
          "icon_water.png",
          "icon_blf.png",
          "icon_butt.png",
          "icon_pc.png",
          "icon_pedometer.png"
  };
  private String[] storeUrls = new String[] {
          "https://play.google.com/store/apps/details?id=com.northpark.drinkwater&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_bottom",
          "https://play.google.com/store/apps/details?id=com.eyefilter.nightmode.bluelightfilter&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_bottom",
          "https://play.google.com/store/apps/details?id=buttocksworkout.hipsworkouts.forwomen.legworkout&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_bottom",
          "https://play.google.com/store/apps/details?id=com.popularapp.periodcalendar&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_bottom",
          "https://play.google.com/store/apps/details?id=pedometer.steptracker.calorieburner.stepcounter&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_bottom"
  };
  private String[] appNames = new String[] {
          "Water Drink Reminder",
          "Blue Light Filter",
          "Buttocks workout",
          "Period Calendar",
          "Step Counter & Weight Loss"
  };

  private int[] flags = {0, 0, 0, 1, 0};

  private String[] packageNames = {
          "com.northpark.drinkwater",
          "com.eyefilter.nightmode.bluelightfilter",
          "buttocksworkout.hipsworkouts.forwomen.legworkout",
          "com.popularapp.periodcalendar",
          "pedometer.steptracker.calorieburner.stepcounter"
  };

  /**
   * Builds a URI into the app's alone_ads_image asset folder, which Glide can load directly.
   */
  private Uri getAssetUri(String filename){
    Uri uri = null;
    try {
      uri = Uri.parse("file:///android_asset/alone_ads_image/" + filename);
    } catch (Exception e){
      e.printStackTrace();
    }
    return uri;
  }

  /**
   * Linear search of tipIds by pager position; e.g. 11 gives index 2 and 4 gives -1.
   */
  private int findIconIndex(int tip){
    for (int i = 0; i < tipIds.length; i ++){
      if (tip == tipIds[i]){
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is routed through tryExit, and super is not called for it, so the default back handling
    // does not close the screen here.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      tryExit();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

}
