/*
 * Supplies ViewPager pages that sum up progress per level, one page for each inner list passed to
 * setData. setData builds the page list only on its first call, from each list's day count and the
 * saved progress map; later calls only notify. instantiateItem reuses a holder from recycledViews
 * when one exists, fills it from the PageInfo at that position and records it in activeViews.
 * destroyItem moves the holder back to recycledViews, and both maps are keyed by each holder's
 * pageId. ScaleTransformer shrinks pages as they move away from the centre.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import loseweight.weightloss.absworkout.R;

public class ProgressPagerAdapter extends PagerAdapter {
    /**
     * Detached holders waiting to be reused, keyed by pageId.
     */
    private Map<Integer, PageViewHolder> recycledViews = new HashMap<>();
    private Map<Integer, PageViewHolder> activeViews = new HashMap<>();
    private Activity activity;
    /**
     * Source of pageId values; each new PageViewHolder takes the next number.
     */
    private int instanceCounter = 0;
    private List<PageInfo> pages = new ArrayList<>();
    private boolean enabled = true;
    private boolean needsRefresh = false;
    private boolean useNewLayout = false;

    public ProgressPagerAdapter(Activity activity, boolean enabled, boolean tialLayout) {
        this.activity = activity;
        this.enabled = enabled;
        // Selects the newer page layout and artwork, and ScaleTransformer takes the same flag for
        // its larger minimum scale.
        this.useNewLayout = tialLayout;
        needsRefresh = false;
    }


    public void setData(ArrayList<ArrayList<Workout>> progressList) {
        // Pages are built only while the list is empty, so later calls keep the first figures and
        // only trigger a refresh.
        if (pages.size() < 1) {
            List<Integer> dayList = new ArrayList<>();
            for (int i = 0; i < progressList.size(); i++) {
                dayList.add(progressList.get(i).size());
            }
            buildPages(dayList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE makes ViewPager treat every page as gone and recreate it on
        // notifyDataSetChanged; otherwise the default keeps existing pages.
        if (needsRefresh) {
            return POSITION_NONE;
        }

        return super.getItemPosition(item);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The holder is the page's key object, so a view belongs to it when it is the holder's
        // rootView.
        return view == ((PageViewHolder) object).rootView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Check if a recycled view already exists
        // If we have a recycled view then remove it from our map as we're
        // about to re-use it
        PageViewHolder holder = null;
        Iterator<Map.Entry<Integer, PageViewHolder>> holderIterator = recycledViews
                .entrySet().iterator();
        // Takes whichever recycled holder the map iterator yields first; order does not matter
        // because any holder can show any position.
        if (holderIterator.hasNext()) {
            holder = holderIterator.next().getValue();
        }

        if (holder == null) {
            holder = new PageViewHolder(container);
        } else {
            recycledViews.remove(holder.pageId);
        }

        holder.rootView.setTag(position);
        // Configure the view contents
        holder.levelText.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.VISIBLE);

        PageInfo info = pages.get(position);
        if (info != null) {
            holder.progressText.setVisibility(View.VISIBLE);
            TextViewUtils.setTextSafe(holder.dayLeftText, info.subtitle);
            TextViewUtils.setTextSafe(holder.progressText, info.title);
            holder.progressBar.setProgress(info.progress);

            int resId = 0;
            // dayIndex 0 shows the beginner artwork and text, and 1 the advanced ones. Any other
            // index leaves resId at 0 and keeps whatever level text the reused holder already had.
            if (info.dayIndex == 0) {
                if (useNewLayout) {
                    resId = R.drawable.easy_new_2;
                } else {
                    resId = R.drawable.easy_new;
                }
                TextViewUtils.setTextSafe(holder.levelText, activity.getString(R.string.beginner_text));
            } else if (info.dayIndex == 1) {
                if (useNewLayout) {
                    resId = R.drawable.advanced_2;
                } else {
                    resId = R.drawable.advanced;
                }

                TextViewUtils.setTextSafe(holder.levelText, activity.getString(R.string.advanced_text));
            }

            // Image loading errors are caught and printed, so a failed load does not stop the page
            // from being added.
            try {
                Glide.with(activity).load(resId).centerCrop()
                        .into(holder.workoutImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        container.addView(holder.rootView);
        activeViews.put(holder.pageId, holder);

        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageViewHolder holder = (PageViewHolder) object;
        activeViews.remove(holder.pageId);
        ((ViewPager) container).removeView(holder.rootView);
        // Keeping the holder lets the next instantiateItem reuse its inflated views instead of
        // inflating again.
        recycledViews.put(holder.pageId, holder);
    }

    /**
     * Sums saved progress per level, then makes one PageInfo for each entry of dayCount, matching
     * level index i to each DayProgress's dayIndex.
     */
    private void buildPages(List<Integer> dayCount) {
        if (activity == null || dayCount == null) {
            return;
        }

        try {
            // 按级别汇总进度
            Map<Integer, DayStats> daySttatsMap = new HashMap<>();

            HashMap<String, DayProgress> progressMap = ThirtyDayUtils.loadProgressMap(activity);
            for (String day : progressMap.keySet()) {
                DayProgress progress = progressMap.get(day);
                if (progress != null) {
                    DayStats stats = daySttatsMap.get(progress.dayIndex);
                    if (stats == null) {
                        stats = new DayStats();
                        daySttatsMap.put(progress.dayIndex, stats);
                    }

                    stats.progressSum += progress.progress;
                    if (progress.progress >= 100) {
                        stats.completedCount++;
                    }
                }
            }

            pages.clear();
            for (int i = 0; i < dayCount.size(); i++) {
                DayStats stats = daySttatsMap.get(i);
                if (stats == null) {
                    stats = new DayStats();
                }

                int totalDay = dayCount.get(i);
                // Equals progressSum / totalDay. For example, 30 days whose progress adds up to
                // 1000 give 33.33..., shown as "33.3 %" with a bar value of 33. A totalDay of 0
                // makes the double division give NaN or Infinity instead of throwing.
                double progress = (stats.progressSum * 100.0) / (totalDay * 100.0);
                // The English symbols give a dot as the decimal separator whatever the device
                // locale.
                DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
                String progressStr = df.format(progress).replace(",", ".");
                int daysLeft = totalDay - stats.completedCount;
                // More than one day left uses the plural string; 1, 0 or a negative count uses the
                // singular one.
                String daysLeftStr = daysLeft + " " + (daysLeft > 1 ? activity.getString(R.string.td_days_left) : activity.getString(R.string.td_day_left));

                pages.add(new PageInfo((int) progress, progressStr + " %", daysLeftStr, i));
            }

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsUtils.logException(activity, "LWIndexActivity设置progress", e, false);
        }
    }

    class PageInfo {
        public int progress;
        public String title;
        public String subtitle;
        public int dayIndex;

        public PageInfo(int progress, String title, String subtitle, int dayIndex) {
            this.progress = progress;
            this.title = title;
            this.subtitle = subtitle;
            this.dayIndex  = dayIndex;
        }
    }

    class DayStats {
        public int progressSum = 0;
        public int completedCount = 0;
    }

    public class PageViewHolder {
        /**
         * Assigned from the outer adapter's counter when the holder is built, so pageIds are
         * unique within one adapter.
         */
        public int pageId = instanceCounter++;
        public View rootView;

        public LinearLayout progressLayout;
        public ImageView workoutImage;
        public TextView dayLeftText;
        public TextView levelText;
        public TextView progressText;
        public ProgressBar progressBar;
        private final TextView appNameText;

        PageViewHolder(ViewGroup container) {
            activity.getLayoutInflater();
            // Inflated without attaching; instantiateItem adds rootView to the container itself.
            rootView = LayoutInflater.from(activity)
                    .inflate(useNewLayout ? R.layout.viewpager_new_main : R.layout.viewpager_main, container, false);
            progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_ll);
            workoutImage = (ImageView) rootView.findViewById(R.id.image_workout);
            dayLeftText = (TextView) rootView.findViewById(R.id.tv_day_left);
            levelText = (TextView) rootView.findViewById(R.id.level_text);
            progressText = (TextView) rootView.findViewById(R.id.tv_progress);
            progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
            appNameText = (TextView) rootView.findViewById(R.id.app_name);
        }

    }

    public static class ScaleTransformer implements ViewPager.PageTransformer {

        private float mNormalScale = 1f;
        private float mMinScale = 0.90f;

        public ScaleTransformer(boolean useNewLayout) {
            if (useNewLayout) {
                mMinScale = 0.93f;
            } else {
                mMinScale = 0.90f;
            }
        }

        /**
         * Positions within [-1, 1] scale linearly from 1 at the centre to mMinScale one page away,
         * and pages further out stay at mMinScale. Example with mMinScale 0.90 and position 0.5:
         * (1 - 0.5) * 0.1 + 0.9 = 0.95, and the page shifts by -1.9 pixels toward the centre.
         */
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setScaleX(mMinScale);
                view.setScaleY(mMinScale);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = (1 - Math.abs(position)) * (mNormalScale - mMinScale) + mMinScale;
                view.setScaleX(scaleFactor);
                if (position > 0) {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setScaleX(mMinScale);
                view.setScaleY(mMinScale);
            }
        }
    }
}
