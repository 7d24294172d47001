/*
 * Shows one day of a thirty-day workout plan as a list of exercises, or a rest-day screen when the
 * list passed in is empty, and hands off to the exercise player. initData reads the intent extras
 * and stored progress, records the rest day when the previous day is complete, builds the list and
 * wires the start button. Starting goes through checkAdsAndStart, which may wait for an ad's close
 * listener before startOrFinish either opens BLDoActionActivity or returns to the index. Each list
 * row owns an animated ActionPlayer, kept in shared lists so that pause, resume and destroy reach
 * every row.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.utils.ActionPlayer;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.SoundPlayer;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.ActionTracker;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManager;
import loseweight.weightloss.absworkout.views.ExerciseInfoDialog;

import unnamed.ActionList;
import unnamed.ActionStep;
import unnamed.AdTimeState;
import unnamed.AppUtils;
import unnamed.DebouncedClickListener;
import unnamed.ExerciseInfo;
import unnamed.SplashAdManager;
import unnamed.StartPageAdManager;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

public class LWActionIntroActivity
    extends MediaPermissionActivity
{
  private TextView startText;
  private ViewGroup restDayLayout;
  private RecyclerView actionList;
  private View startButton;

  private ActionIntroAdapter adapter = null;

  private int imageWidth;
  private int imageHeight;

  /**
   * Every row player is added here when its holder is built, so onPause, onResume and releaseViews
   * can reach all of them.
   */
  public ArrayList<ActionPlayer> actionPlayers = new ArrayList();
  private ArrayList<ActionStep> actions = new ArrayList();
  private HashMap<Integer, ExerciseInfo> actionInfoMap = new HashMap();

  /**
   * Zero-based index of the current day within the current level, read in initData.
   */
  private int dayPosition;
  private boolean isLevelUnlocked;
  private RelativeLayout adBgLayout;
  private Map<Integer, ActionList> actionImages;
  private final int actionRequestCode = 100;

  /**
   * Set once a launch of the player has begun, so the several ad-close paths that call
   * startOrFinish open the player only once.
   */
  private boolean isLaunching = false;
  public boolean isDestroyed = false;

  public static String KEY_SHOW_COMPLETE = "show_complete";
  public static String KEY_LIST = "list";
  public static String KEY_NAME = "name";
  /**
   * When true, the index tab passed on return is 1, and every duration in the list gets an " s"
   * suffix.
   */
  public static String KEY_IS_STRETCH = "tag_is_stretch";
  private boolean isStretch = false;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public int getLayoutId()
  {
    return R.layout.lw_activity_action_intro;
  }

  public void initViews()
  {
    // initData uses these views, so they must be found before it runs.
    this.actionList = ((RecyclerView)findViewById(R.id.ly_actionlist));
    this.startButton = findViewById(R.id.btn_start);
    this.restDayLayout = ((ViewGroup)findViewById(R.id.layout_rest_day));
    this.startText = ((TextView)findViewById(R.id.text_start));
    this.adBgLayout = ((RelativeLayout)findViewById(R.id.ad_bg_layout));
  }

  public void initData()
  {
    this.isStretch = getIntent().getBooleanExtra(KEY_IS_STRETCH, false);
    this.actionImages = ThirtyDayManager.getInstance(this).loadLevels("td_body/actionImages.json");
    this.imageWidth = getResources().getDimensionPixelSize(R.dimen.action_list_image_width);
    this.imageHeight = getResources().getDimensionPixelSize(R.dimen.action_list_image_height);
    this.dayPosition = ThirtyDayUtils.getDayPos(this);
    // Reads the last finished day for the current key, with -1 when none is stored, so a fresh
    // plan is never unlocked.
    int i = AppPrefs.getInt2(this, ThirtyDayUtils.getCurrentLastDayKey(this), -1);
    int j = ThirtyDayUtils.getLevelPos(this);
    // With last finished day 3 and dayPosition 2 this is true; with the default -1 and dayPosition
    // 0 it is false.
    this.isLevelUnlocked = i >= this.dayPosition;
    // A null list skips all of the setup below, leaving no adapter and no start handler.
    this.actions = ((ArrayList)getIntent().getSerializableExtra(KEY_LIST));
    this.actionInfoMap = ThirtyDayManager.getInstance(getApplicationContext()).getExerciseTips();
    if (this.actions != null) {
      if (this.actions.size() == 0)
      {
        this.restDayLayout.setVisibility(View.VISIBLE);
        i = 0;
        // Day 0 has no previous day, so i stays 0 and the rest day is not marked complete.
        if (this.dayPosition - 1 >= 0) {
          i = ThirtyDayUtils.getExerciseProgress(this, j, this.dayPosition - 1);
        }
        // A rest day is recorded only when the day before it is fully done (progress 100).
        if (i == 100)
        {
          // Read before progress is saved below, so revisiting an already completed rest day does
          // not write a second workout record.
          boolean restDayDone = ThirtyDayUtils.getExerciseProgress(this, j, ThirtyDayUtils.getDayPos(this)) == 100;
          if (ThirtyDayManager.getInstance(this).initCallback != null) {
            ThirtyDayManager.getInstance(this).initCallback.onInit();
          }
          ThirtyDayUtils.saveDayProgress(this);
          if (!restDayDone) {
            saveRestDayRecord();
          }
          ThirtyDayManager.getInstance(this).markReady();

          // Marks the rest day itself as 100 percent done and stores it as the last finished day.
          ThirtyDayUtils.saveProgress(this, j, ThirtyDayUtils.getDayPos(this), 100);
          // remember the last completed day
          AppPrefs.putInt2(this, ThirtyDayUtils.getCurrentLastDayKey(this)
            , ThirtyDayUtils.getDayPos(this));
        }
        AppPrefs.putInt2(this, "tag_category_last_pos", ThirtyDayUtils.getDefaultLevel(this));
        AppPrefs.putInt2(this, "tag_level_last_pos", j);
        this.adBgLayout.setBackgroundColor(getResources().getColor(R.color.white));
        this.startText.setText(getResources().getString(R.string.OK));
      }
      else if (this.actions.size() != 0)
      {
        this.restDayLayout.setVisibility(View.GONE);
        this.adBgLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.startText.setText(getResources().getString(R.string.start));
      }
      // Also runs on rest days, where the adapter shows only its hidden extra row.
      setupAdapter();
      this.startButton.setOnClickListener(new DebouncedClickListener()
      {
        public void onSingleClick(View v)
        {
          int pos = ThirtyDayUtils.getLevelPos(LWActionIntroActivity.this);
          int dayPos = ThirtyDayUtils.getDayPos(LWActionIntroActivity.this);

          AnalyticsHelper.logEvent(
            LWActionIntroActivity.this,
            "action_start_" + pos,
            dayPos + "");

          ActionTracker.logActionStart(
            LWActionIntroActivity.this,
            0,
            pos,
            dayPos);
          checkAdsAndStart();
        }
      });
      SoundPlayer.getInstance(this);
      // The start-page ad is only loaded when no splash ad has been shown yet.
      if (!SplashAdManager.getInstance().adShown) {
        StartPageAdManager.getInstance().loadAndShowAd(this);
      }
    }
  }

  private void startDoActivity()
  {
    try
    {
      if (!this.isLaunching)
      {
        this.isLaunching = true;

        if(!isStretch) {
          // Reminder alarms are refreshed only for the regular plan, not for stretch sessions.
          ReminderManager.getInstance().refreshAlarmsWithFlags(this, 1, true, false, false);
        }

        Intent intent = new Intent(this, BLDoActionActivity.class);
        intent.putExtra(BLDoActionActivity.EXTRA_LIST, this.actions);
        intent.putExtra(BLDoActionActivity.EXTRA_TAG_IS_STRETCH, this.isStretch);
        startActivity(intent);

        // Closes this screen so going back from the player does not return here.
        finish();
      }
      // isLaunching is left true even if starting the activity throws, so later taps do nothing.
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void setupAdapter()
  {
    this.adapter = new ActionIntroAdapter(this, this.actions);
    this.actionList.setAdapter(this.adapter);
    this.actionList.setLayoutManager(new LinearLayoutManager(this));
    // Fixed size is allowed because the row count only depends on the list given at construction.
    this.actionList.setHasFixedSize(true);
  }

  class ActionIntroAdapter
    extends RecyclerView.Adapter
  {
    private ArrayList<ActionStep> actions;
    private Context context;

    public ActionIntroAdapter(Context context, ArrayList<ActionStep> actions)
    {
      this.context = context;
      this.actions = actions;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return createItemHolder(parent, viewType);
    }

    public LWActionIntroActivity.ActionItemHolder createItemHolder(ViewGroup parent, int viewType)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lw_item_action_intro_list, parent, false);
      LWActionIntroActivity.ActionItemHolder holder = new LWActionIntroActivity.ActionItemHolder(view);
      // Every holder created is recorded so releaseViews can detach and release it.
      LWActionIntroActivity.this.holders.add(holder);
      return holder;
    }

    public long getItemId(int position)
    {
      return position;
    }

    public int getItemCount()
    {
      // One more row than there are exercises; bindItem hides that last row.
      return this.actions.size() + 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      bindItem((LWActionIntroActivity.ActionItemHolder)holder, position);
    }

    public void bindItem(LWActionIntroActivity.ActionItemHolder holder, final int position)
    {
      // the extra last row is kept hidden
      if (position == this.actions.size())
      {
        holder.rootView.setVisibility(View.GONE);
        return;
      }
      holder.rootView.setVisibility(View.VISIBLE);
      ActionStep step = (ActionStep)this.actions.get(position);
      // When no tip exists for the action id, the row stays visible without new text, animation or
      // click handling.
      if (actionInfoMap.get(step.actionId) == null) {
        return;
      }
      String str = ((ExerciseInfo)actionInfoMap.get(step.actionId)).title;
      ThirtyDayUtils.setTextOrEmpty(holder.nameText, str);
      ExerciseInfo info = actionInfoMap.get(step.actionId);
      // Duration 30 gives "x30"; with type "s" or a stretch session it becomes "x30 s".
      str ="x" + step.duration;
      if( TextUtils.equals("s",info.type)
        || isStretch) {
        str += " s";
      }

      ThirtyDayUtils.setTextOrEmpty(holder.numText,  str);

      // A name that wraps to more lines drops the count's 2 dp top padding.
      if (holder.nameText.getLineCount() > 1) {
        holder.numText.setPadding(0, 0, 0, 0);
      } else {
        holder.numText.setPadding(0, AppUtils.dpToPx(LWActionIntroActivity.this, 2.0F), 0, 0);
      }
      if (actionImages != null)
      {
        if (holder.player != null)
        {
          // Loads the frames for this action id, which may be null when the image map has no entry
          // for it, then shows frame one and starts playing.
          holder.player.setActions( actionImages.get(Integer.valueOf(step.actionId)));
          holder.player.showFirstFrame();
          holder.player.setPaused(false);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // position is final so the listener opens the dialog at the row that was bound.
            new ExerciseInfoDialog(actions,
                    actionImages, position, isStretch)
                    .show(((AppCompatActivity)ActionIntroAdapter.this.context)
                            .getSupportFragmentManager(), "DialogExerciseInfo");
          }
        });
      }
    }
  }

  class ActionItemHolder
    extends RecyclerView.ViewHolder
  {
    /**
     * Created in the constructor and also held in the activity's actionPlayers list, so it is
     * destroyed through both lists.
     */
    public ActionPlayer player;
    private TextView nameText;
    private TextView numText;
    private ImageView imageView;
    public View rootView;

    public ActionItemHolder(View view)
    {
      super(view);
      this.rootView = view;
      this.nameText = ((TextView)view.findViewById(R.id.tv_action_name));
      this.numText = ((TextView)view.findViewById(R.id.tv_action_num));
      this.imageView = ((ImageView)view.findViewById(R.id.tv_action_image));
      this.player = new ActionPlayer(LWActionIntroActivity.this,
              this.imageView, imageWidth, imageHeight, "Instrcutionadapter");
      actionPlayers.add(this.player);
    }

    /**
     * Drops the view references and destroys the player; the holder cannot be bound again
     * afterwards.
     */
    public void releasePlayer()
    {
      this.nameText = null;
      this.numText = null;
      this.imageView = null;
      if (this.player != null) {
        this.player.destroy();
      }
    }
  }

  protected void onResume()
  {
    // Players resume before the base class resumes; onPause pauses them before the base class
    // pauses.
    if (this.actionPlayers != null)
    {
      Iterator iterator = this.actionPlayers.iterator();
      while (iterator.hasNext())
      {
        ActionPlayer player = (ActionPlayer)iterator.next();
        if (player != null) {
          player.setPaused(false);
        }
      }
    }
    super.onResume();
  }

  protected void onPause()
  {
    if (this.actionPlayers != null)
    {
      Iterator iterator = this.actionPlayers.iterator();
      while (iterator.hasNext())
      {
        ActionPlayer player = (ActionPlayer)iterator.next();
        if (player != null) {
          player.setPaused(true);
        }
      }
    }
    super.onPause();
  }

  /**
   * Destroys every player, then detaches and releases every holder, which reaches each player a
   * second time through its holder.
   */
  public void releaseViews()
  {
    if (this.actionPlayers != null)
    {
      Iterator iterator = this.actionPlayers.iterator();
      while (iterator.hasNext())
      {
        ActionPlayer player = (ActionPlayer)iterator.next();
        if (player != null) {
          player.destroy();
        }
      }
      this.actionPlayers.clear();
    }
    if (this.holders != null)
    {
      Iterator iterator = this.holders.iterator();
      while (iterator.hasNext())
      {
        ActionItemHolder holder = (ActionItemHolder)iterator.next();
        if (holder != null)
        {
          removeFromParent(holder.itemView);
          holder.releasePlayer();
        }
      }
      this.holders.clear();
    }
  }

  private void removeFromParent(View view)
  {
    // Clears all children of the item's parent, not only this item; any exception is printed and
    // ignored.
    if ((view != null) && (view.getParent() != null)) {
      try
      {
        ((ViewGroup)view.getParent()).removeAllViews();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Both the toolbar home button and the hardware back key log the exit and go to the index
   * instead of plain back navigation.
   */
  public boolean onOptionsItemSelected(android.view.MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      AnalyticsHelper.logEvent(this, "action_intro_start", "app_back");
      AnalyticsUtils.trackEventWithValue(this, "LWActionIntroActivity", "点击返回", "左上角", 10);
      backToIndex();
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  private List<ActionItemHolder> holders = new ArrayList();

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A 301 result for request 100 is passed on to this screen's caller, and the screen closes.
    if ((requestCode == this.actionRequestCode) && (resultCode == 301))
    {
      setResult(301);
      finish();
    }
  }

  /**
   * Title is the day's label, the rest-day label for an empty list, or a position label when
   * dayPosition is negative.
   */
  public void setToolbar()
  {
    String title = "";
    if (this.dayPosition >= 0)
    {
      String dayName = getIntent().getStringExtra(KEY_NAME);
      int dayIndex = 0;
      // A missing day name leaves the toolbar with no title and no up arrow.
      if (dayName == null) {
        return;
      }
      if (TextUtils.isDigitsOnly(dayName)) {
        // The name is a one-based day number: "5" gives index 4; a name that is not all digits
        // keeps index 0.
        dayIndex = Integer.parseInt(dayName) - 1;
      }
      title = ThirtyDayUtils.getDayTitle(this, dayIndex);
      if ((this.actions != null) && (this.actions.size() == 0)) {
        title = getString(R.string.td_rest_day);
      }
    }
    else
    {
      title = AppUtils.getLabelForPos(this, this.dayPosition);
    }
    getSupportActionBar().setTitle(title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  public String getPageName()
  {
    return "运动开始页面";
  }

  protected void onDestroy()
  {
    // Public flag that other code can check to skip work on this screen after it is gone.
    this.isDestroyed = true;
    // Clearing the ad listeners first stops a later ad close from launching anything from a
    // finished screen.
    this.actionList = null;
    // Drops the splash and start-page close listeners so a later ad close does not start from a destroyed screen.
    SplashAdManager.getInstance().setCloseListener(null);
    StartPageAdManager.getInstance().setCloseListener(null);
    Glide.get(this).clearMemory();
    // Glide's memory cache is cleared before the row players are destroyed.
    releaseViews();
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = false;
    // The back key is consumed and the user goes to the index instead of
    // the default back handling.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      AnalyticsHelper.logEvent(this, "action_intro_start", "phone_back");
      AnalyticsUtils.trackEventWithValue(this, "LWActionIntroActivity", "点击返回", "硬件返回", 10);
      backToIndex();
      handled = true;
    }
    else
    {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  private void backToIndex() {
    Intent intent = new Intent(this, LWIndexActivity.class);
    // Stretch sessions ask the index to open tab 1.
    if(isStretch) {
      intent.putExtra("TAG_TAB", 1);
    }
    startActivity(intent);
    overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
    finish();
  }

  private void checkAdsAndStart() {
    // Registered before any ad is shown, so closing a start-page ad continues to the workout or
    // the index.
    StartPageAdManager.getInstance().setCloseListener(new StartPageAdManager.OnAdClosedListener() {
      @Override
      public void onAdClosed() {
        startOrFinish();
      }
    });

    // New users skip every ad and continue at once.
    if (AdTimeState.getInstance().isNewUser) {
      startOrFinish();
    } else {
      SplashAdManager.getInstance().setCloseListener(new SplashAdManager.SplashAdListener() {
        @Override
        public void onAdClosed() {
          startOrFinish();
        }
      });
      // A full-screen ad is tried only when both flags hold: the splash ad first, then the
      // start-page ad, and if neither shows, the workout starts directly.
      if (ThirtyDayManager.getInstance(this).showHints && ThirtyDayManager.logEnabled) {
        if (!SplashAdManager.getInstance().showLoadedAd(this)) {
          if (!StartPageAdManager.getInstance().showLoadedAd(this)) {
            startOrFinish();
          } else {
            Log.e("----full ad---", "--startpage--");
          }
        } else {
          Log.e("----full ad---", "--splash--");
        }
      } else {
        startOrFinish();
      }
      // Set after the first pass, so on later taps in this process only showHints decides whether
      // an ad is tried.
      ThirtyDayManager.logEnabled = true;
    }
  }

  private void startOrFinish() {
    try {
      // A non-empty list opens the player, an empty one returns to the index, and a null list does
      // nothing.
      if (this.actions != null && this.actions.size() > 0) {
        startDoActivity();
      } else if (this.actions != null && this.actions.size() == 0) {
        backToIndex();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void saveRestDayRecord() {
    // The record spans from the start of today to now, with zero duration and zero exercises.
    long startTime = DateUtils.getDayStart(System.currentTimeMillis());

    long endTime = DateUtils.getUtcTimeMillis();

    WorkoutRecord workoutRecord = new WorkoutRecord(startTime, endTime, 0L,
            ThirtyDayUtils.getDefaultLevel(this), ThirtyDayUtils.getLevelPos(this), ThirtyDayUtils.getDayPos(this), 0,
            0, "0");
    // 保存至数据库
    WorkoutDatabase.saveWorkout(this, workoutRecord);
    // A rest day adds no time and no exercises but still counts as one more completed workout.
    AppPrefs.addTotalTime(this, 0L);
    AppPrefs.incrementTotalWorkouts(this);
    AppPrefs.addTotalExerciseCount(this, 0);
  }


}
