/*
 * Feeds a RecyclerView with one row per workout day plus a footer row at the end, showing each
 * day's progress and highlighting the day to do next. The constructor copies the given lists and
 * calls refreshCurrentDay, which loads the saved progress map, plan index and saved day count
 * through ThirtyDayUtils. onBindViewHolder then reads progress through getProgress, using that
 * plan index and the row position. setData replaces the lists and runs refreshCurrentDay again
 * before rebinding.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import loseweight.weightloss.absworkout.R;

public class LevelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LevelItemHolder.ItemClickListener listener;
    private HashMap<String, DayProgress> dayProgressMap = new HashMap<>();
    private ArrayList<Workout> days;
    private ArrayList<Long> dayIds;
    private int planId = 0;
    private int currentDay = 0;
    /**
     * Chosen once in the constructor: the right-to-left variant replaces it when the context's
     * language is RTL.
     */
    private int itemLayoutId = R.layout.lw_item_level_list;

    public LevelListAdapter(Context context, LevelItemHolder.ItemClickListener listener,
                            ArrayList<Workout> days, ArrayList<Long> ids) {
        if (LanguageUtils.isRtlLanguage(context)) {
            itemLayoutId = R.layout.lw_item_level_list_rtl;
        }
        this.context = context.getApplicationContext();
        this.listener = listener;
        // Copies the caller's lists, so a null argument gives an empty list and later changes to
        // the passed lists do not reach the adapter.
        this.days = new ArrayList<>();
        if (days != null) {
            this.days.addAll(days);
        }
        this.dayIds = new ArrayList<>();
        if (ids != null) {
            this.dayIds.addAll(ids);
        }

        refreshCurrentDay();
    }

    /**
     * Finds the first day, starting from the saved day count, whose progress is below 100.
     * Example: saved count 3, days 3 and 4 at 100 and day 5 at 40 gives currentDay 5. If every day
     * up to 29 is at 100 the result is -1, and a negative saved count gives 0.
     */
    private void refreshCurrentDay() {
        dayProgressMap = ThirtyDayUtils.loadProgressMap(context);
        planId = ThirtyDayUtils.getLevelPos(context);
        currentDay = ThirtyDayUtils.getSavedDayCount(context);
        if (currentDay > -1) {
            // A saved count of 30 or more skips the loop and keeps the loaded value.
            for (int i = currentDay; i < 30; i++) {
                if (getProgress(i) < 100) {
                    currentDay = i;
                    break;
                } else if (i == 29 && getProgress(i) >= 100) {
                    // 完成30天
                    currentDay = -1;
                }
            }
        } else {
            currentDay = 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Applies the locale saved under "td_locale", or the current locale when none is saved,
        // before inflating, so the new row's resources follow it.
        LanguageUtils.setLocaleFromString(context,
                AppPrefs.getString2(context, "td_locale", LanguageUtils.getCurrentLocaleString(context)));
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lw_item_level_list_footer, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutId, parent, false);
            holder = new LevelItemHolder(v);
        }

        return holder;
    }

    /**
     * Looks up the key "planId-position", e.g. "1-5" for plan 1, day 5; days with no entry count
     * as 0.
     */
    private int getProgress(int position) {
        DayProgress dayProgress = dayProgressMap.get(planId + "-" + position);
        return dayProgress != null ? dayProgress.progress : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int p) {
        if (h instanceof LevelItemHolder) {
            Workout day = days.get(p);
            LevelItemHolder holder = (LevelItemHolder) h;
            holder.clickListener = listener;
            int dayPosition = 0;
            // A numeric title such as "7" gives day index 6; any other title falls back to index
            // 0.
            if (TextUtils.isDigitsOnly(day.title)) {
                dayPosition = Integer.parseInt(day.title) - 1;
            }
            ThirtyDayUtils.setTextOrEmpty(holder.titleText, ThirtyDayUtils.getDayTitle(context, dayPosition));
            // A day with no steps is a rest day. It only ever shows an icon and counts as
            // completed at exactly 100, while workout days count as completed from 100 up.
            boolean isRestDay = day.steps == null || day.steps.size() <= 0;
            int progress = getProgress(p);
            if (isRestDay) {
                if (progress == 100) {
                    holder.statusIcon.setImageResource(R.drawable.ic_day_completed);
                } else {
                    if (currentDay == p) {
                        holder.statusIcon.setImageResource(R.drawable.ic_rest_day_current);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.ic_rest_day_future);
                    }
                }
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                if (progress >= 100) {
                    holder.statusIcon.setImageResource(R.drawable.ic_day_completed);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setProgress(progress);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                }
            }

            // The current day gets the highlighted background and white title and ring colours.
            // Every other row is set back to the normal colours, which matters because holders are
            // reused.
            if (currentDay == p) {
                holder.rootLayout.setBackgroundResource(R.drawable.lw_bg_item_level_list_current);
                holder.titleText.setTextColor(context.getResources().getColor(com.cylalor.selfspread.R.color.white));
                holder.progressBar.setCricleColor(context.getResources().getColor(R.color.progress_bg_white));
                holder.progressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress_white));
                holder.progressBar.setTextColor(context.getResources().getColor(R.color.progress_text_white));
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.lw_bg_item_level_list_normal);
                holder.titleText.setTextColor(context.getResources().getColor(R.color.index_title_black));
                holder.progressBar.setCricleColor(context.getResources().getColor(R.color.progress_bg));
                holder.progressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress));
                holder.progressBar.setTextColor(context.getResources().getColor(R.color.progress_text));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, which getItemViewType places at index days.size().
        return days.size() + 1;
    }

    // 最后一项为底部视图
    @Override
    public int getItemViewType(int position) {
        return position == days.size() ? 1 : 0;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    /**
     * A null argument keeps the existing list. refreshCurrentDay runs in either case, so the
     * current day follows the latest saved progress.
     */
    public void setData(ArrayList<Workout> days, ArrayList<Long> ids) {
        boolean needRefresh = false;
        if (days != null) {
            this.days.clear();
            this.days.addAll(days);
            needRefresh = true;
            notifyDataSetChanged();
        }
        if (ids != null) {
            this.dayIds.clear();
            this.dayIds.addAll(ids);
            needRefresh = true;
        }
        refreshCurrentDay();
        if (needRefresh) {
            notifyDataSetChanged();
        }
    }
}
