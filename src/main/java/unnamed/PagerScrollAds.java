/*
 * Builds a horizontally paged carousel of promotional cards inside a touch-forwarding layout, and
 * reports show and click events to an optional listener. createView records the showOnce flag and
 * hands off to createPager, which sizes the ViewPager from dimension resources, widens it after
 * layout, attaches a PageAdapter and logs the first shows. PageAdapter reuses PageHolder objects:
 * destroyItem moves a holder from activeHolders to recycledHolders, and instantiateItem takes one
 * back before inflating a new one. logPageShow reports each position at most once per instance,
 * covering the selected page and the one after it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.cylalor.selfspread.R;
import com.cylalor.selfspread.SelfSpreadManager.OnSpreadClickListener;
import com.cylalor.selfspread.view.GetTouchRelativeLayout;
import com.cylalor.selfspread.view.TextViewDrawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Recommended alone selfspread view
 */
public class PagerScrollAds {

    /**
     * The fractional part of containers-per-page above which a partial extra page counts; used by
     * the post-layout resize in createPager.
     */
    private static final double minScaleRatio = 0.7;

    private OnSpreadClickListener listener;
    /**
     * Copied from pageData.showOnce and passed negated to setIsCanParentTouch.
     */
    private boolean blockParentTouch = false;
    private Map<Integer, Integer> shownPositions = new HashMap<>();
    /**
     * Holders are keyed by holderId in both maps; a holder sits in activeHolders while attached to
     * the pager and in recycledHolders after destroyItem.
     */
    private Map<Integer, PageHolder> activeHolders = new HashMap<>();
    private Map<Integer, PageHolder> recycledHolders = new HashMap<>();
    /**
     * Only the PageHolder constructor increments this, so every holder gets a distinct id.
     */
    private int holderCount = 0;

    /**
     * blockParentTouch is set whenever pageData exists, even if activity or container is null and
     * no view is built.
     */
    public View createView(Activity activity, ViewGroup container, SpreadPageData pageData, OnSpreadClickListener listener) {
        View view = null;
        if (pageData != null) {
            blockParentTouch = pageData.showOnce;
            if (activity != null && container != null) {
                this.listener = listener;
                try {
                    view = createPager(activity, container, pageData.cardItems);
                } catch (Exception e) {
                    AdLogger.getInstance().log(activity, "ScrollSelfAds::" + e.getMessage());
                }
            }
        }
        return view;
    }

    private View createPager(Activity activity, ViewGroup container, final List<CardItem> items) {
        GetTouchRelativeLayout layout = null;
        if (activity == null) {
            return layout;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        layout = (GetTouchRelativeLayout) inflater.inflate(R.layout.selfspread_item_alonead_scroll, container, false);

        final ViewPager pager = (ViewPager) layout.findViewById(R.id.viewpager);

        final int pageWidth = (int) activity.getResources().getDimension(R.dimen.self_spread_scroll_ads_width);
        final int pageHeight = (int) activity.getResources().getDimension(R.dimen.self_spread_scroll_ads_height);
        // The height-to-width ratio, reused so a widened pager keeps the page's aspect.
        final float scaleRatio = (float) pageHeight / pageWidth;
        layout.setIsCanParentTouch(!blockParentTouch);

        final GetTouchRelativeLayout touchLayout = layout;
        // Runs after layout so touchLayout.getWidth returns the real container width.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (touchLayout != null && pager != null) {
                    int containerWidth = touchLayout.getWidth();
                    double s = (double) containerWidth / pageWidth;
                    int i = containerWidth / pageWidth;
                    // Whole pages plus 0.7 when the leftover fraction exceeds 0.7, otherwise minus
                    // 0.3, e.g. container 1000, page 300: s = 3.33, i = 3, leftover 0.33, so ratio
                    // 2.7 and the width becomes 1000 / 2.7 = 370 with offscreen limit 4. A
                    // container narrower than a page gives i = 0, a ratio below 1 and no resize.
                    double adjustedRatio = s - i > minScaleRatio ? i + minScaleRatio : i - (1.0 - minScaleRatio);
                    // On API 17 the ratio is forced to 1, so the pager takes the full container
                    // width whenever that exceeds pageWidth.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1){
                        adjustedRatio = 1.0;
                    }

                    if (adjustedRatio >= 1) {
                        int adjustedWidth = (int) (containerWidth / adjustedRatio);
                        if (adjustedWidth > pageWidth) {
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(adjustedWidth, (int) (adjustedWidth * scaleRatio));
                            pager.setLayoutParams(params2);
                            pager.setOffscreenPageLimit((int) adjustedRatio + 2);
                        }
                    }
                }
            }
        });
        // Initial size, used until the posted runnable may widen it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pageWidth, pageHeight);
        // Disabling clipping on both pager and layout lets neighbouring pages draw outside the
        // pager's bounds.
        pager.setClipChildren(false);
        layout.setClipChildren(false);
        pager.setLayoutParams(params);

        final PageAdapter adapter = new PageAdapter(activity, items);
        pager.setAdapter(adapter);
        // Replaced by the posted runnable whenever it widens the pager.
        pager.setOffscreenPageLimit(3);
        pager.setPageMargin(1);

        // log
        logPageShow(activity, 0, items, true);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Logs the newly selected page and the page after it.
                logPageShow(activity, i, items, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Touches anywhere on the wider layout are forwarded to the pager, so swiping beside the
        // visible page still scrolls it.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return pager.dispatchTouchEvent(motionEvent);
            }
        });
        layout.setTag(Integer.valueOf(3));

        return layout;
    }

    /**
     * next makes it recurse exactly one level, e.g. position 4 of 5 items logs 4, then the call
     * for 5 fails the size check and returns.
     */
    private void logPageShow(Context c, int position, List<CardItem> items, boolean next) {
        try {
            if (c != null && shownPositions != null && items != null && items.size() > position && items.get(position) != null
                    && !shownPositions.containsKey(position)) {
                if (listener != null) {
                    listener.onEvent("alone_ads_scroll_item_show", position + " : " + items.get(position).packageName);
                }
                shownPositions.put(position, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!next) {
            return;
        }
        logPageShow(c, position + 1, items, false);
    }

    public class PageHolder {
        public int holderId;
        public View view;
        TextView titleText;
        TextViewDrawable startText;
        RelativeLayout bgLayout;
        ImageView bgImage;
        ImageView arrowImage;

        PageHolder(ViewGroup parent, Activity ctx) {
            holderId = PagerScrollAds.this.holderCount++;
            ctx.getLayoutInflater();
            view = LayoutInflater.from(ctx).inflate(R.layout.selfspread_layout_item_self_ad_result, parent, false);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            startText = (TextViewDrawable) view.findViewById(R.id.start_tv1);
            bgLayout = (RelativeLayout) view.findViewById(R.id.bg_rl);
            bgImage = (ImageView) view.findViewById(R.id.iv_bg);
            arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
        }
    }

    class PageAdapter extends PagerAdapter {
        private List<CardItem> items;
        private Activity activity;

        public PageAdapter(Activity ctx, List<CardItem> items) {
            this.items = items;
            this.activity = ctx;
            // Creating the adapter fires the carousel-level show event once.
            if (listener != null) {
                listener.onEvent("alone_ads_scroll_show", "");
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A page's object is its PageHolder, matched through the view it inflated.
            return view == ((PageHolder) o).view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageHolder holder = null;
            // Takes whichever recycled holder the HashMap yields first, then removes it by id
            // below so it cannot be handed out twice.
            Iterator<Map.Entry<Integer, PageHolder>> iterator = recycledHolders.entrySet().iterator();
            if (iterator.hasNext()) {
                holder = iterator.next().getValue();
            }

            if (holder == null) {
                holder = new PageHolder(container, activity);
            } else {
                recycledHolders.remove(holder.holderId);
            }

            final CardItem item = items.get(position);
            holder.titleText.setText(item.title);

            boolean fromUrl = false;
            // imagePath is a local image path (see parseScrollAds). It is loaded with the gradient
            // background as placeholder when one exists.
            if (item != null && !TextUtils.isEmpty(item.imagePath)) {
                fromUrl = true;
                holder.bgImage.setVisibility(View.VISIBLE);
                try {
                    DrawableTypeRequest<String> request = Glide.with(activity).load(item.imagePath);
                    if (item.background != null) {
                        request.placeholder(item.background).into(holder.bgImage);
                    } else {
                        request.into(holder.bgImage);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                // Without an image path, the image view is hidden and any gradient is applied to
                // the layout behind it.
                holder.bgImage.setVisibility(View.GONE);
                if (item.background != null) {
                    holder.bgLayout.setBackground(item.background);
                }
            }

            // The arrow is hidden only when an image is loaded and showArrow is false.
            if (item != null && fromUrl && !item.showArrow) {
                holder.arrowImage.setVisibility(View.GONE);
            } else {
                holder.arrowImage.setVisibility(View.VISIBLE);
            }

            // Starts hidden; for items without an image, or with showQuality, any running
            // animation is cleared, the rating is set, and a sequence is played when rating2 is
            // also present.
            holder.startText.setVisibility(View.GONE);
            if (item != null && (!fromUrl || item.showQuality)) {
                holder.startText.clearAnimation();
                if (!TextUtils.isEmpty(item.rating)) {
                    holder.startText.setRating(item.rating);

                    if (!TextUtils.isEmpty(item.rating2)) {
                        holder.startText.playSequence(activity, item.rating, item.rating2);
                    }
                }
            }

            // A click reports the event first, then opens the market URL; both are skipped when
            // activity is null.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null) {
                        if (listener != null) {
                            listener.onEvent("alone_ads_scroll_click", position + " : " + item.packageName);
                        }
                        AppUtils2.openInPlayStore(activity, item.marketUrl);
                    }
                }
            });

            container.addView(holder.view);
            // Registered under its id so destroyItem can move it to recycledHolders.
            activeHolders.put(holder.holderId, holder);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PageHolder holder = (PageHolder) object;

            // Stops any rating animation before the holder is parked for reuse.
            if (holder != null && holder.startText != null) {
                holder.startText.clearAnimation();
            }
            activeHolders.remove(holder.holderId);
            ((ViewPager) container).removeView(holder.view);
            // Once detached from the pager, the holder and its inflated view become available to
            // the next instantiateItem.
            recycledHolders.put(holder.holderId, holder);
        }
    }

}
