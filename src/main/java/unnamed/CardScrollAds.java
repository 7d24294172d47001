/*
 * Builds a vertically scrolling RecyclerView list of promotional cards from a page's button items,
 * and reports show and click events to an optional listener. createView stores the listener and
 * hands off to createRecycler, which first computes one cover height shared by all cards and then
 * attaches a CardAdapter. The adapter inflates CardViewHolder rows and binds each item's title,
 * cover image or background, arrow and click handler. Binding also calls logCardShow, so each
 * position's show event fires at most once per CardScrollAds instance. Exceptions while building
 * are logged, and createView then returns null instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.selfspread.R;
import com.cylalor.selfspread.SelfSpreadManager.OnSpreadClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardScrollAds {

    /**
     * Assigned in createView and read by both the show logging and the row click handlers; when
     * null, every event is silently skipped.
     */
    private OnSpreadClickListener listener;
    /**
     * Only key presence matters, and the stored value is ignored; entries are never removed, so
     * scrolling back to a card does not report it again.
     */
    private Map<Integer, Integer> shownPositions = new HashMap<>();
    /**
     * Set in createRecycler before the adapter binds any row, so every cover uses the same height.
     */
    private int itemHeight;

    /**
     * Returns null when pageData, activity or container is null, or when building throws; the
     * listener is stored only when all three are present.
     */
    public View createView(Activity activity, ViewGroup container, SpreadPageData pageData, OnSpreadClickListener listener) {
        View view = null;
        if (pageData != null && activity != null && container != null) {
            this.listener = listener;
            try {
                view = createRecycler(activity, container, pageData.buttonItems);
            } catch (Exception e) {
                AdLogger.getInstance().log(activity, "ScrollSelfAds::" + e.getMessage());
            }
        }
        return view;
    }

    private View createRecycler(Activity activity, ViewGroup container, List<ButtonItem> items) {
        RecyclerView recycler = null;
        if (activity == null) {
            return recycler;
        }

        final int screenWidth = AppUtils2.getScreenWidth(activity);
        final int gap = AppUtils2.dpToPx(activity, 12f);
        // Keeps a 342:174 width-to-height ratio and multiplies before dividing so integer division
        // truncates only once, e.g. screen 1080 px, gap 36 px at density 3: (1080 - 36) * 174 /
        // 342 = 531.
        itemHeight = (screenWidth - gap) * 174 / 342;

        LayoutInflater inflater = LayoutInflater.from(activity);
        recycler = (RecyclerView) inflater.inflate(R.layout.selfspread_card_alonead_scroll, container, false);
        recycler.setAdapter(new CardAdapter(activity, items));
        // LinearLayoutManager defaults to vertical orientation, which gives the list its vertical
        // scrolling.
        recycler.setLayoutManager(new LinearLayoutManager(activity));

        if (recycler != null) {
            if (listener != null) {
                // The list-level show event fires once per createRecycler call, separate from the
                // per-card events.
                listener.onEvent("alone_ads_scroll_card_show", "");
            }
        }

        return recycler;
    }

    private void logCardShow(Context c, int position, List<ButtonItem> items) {
        try {
            // Out-of-range positions and null items are ignored, so a bind past the end of the
            // list cannot throw here.
            if (c == null || shownPositions == null || items == null || items.size() <= position || items.get(position) == null) {
                return;
            }

            // For example, binding position 2 twice emits "2 : <packageName>" only on the first
            // bind.
            if (!shownPositions.containsKey(position)) {
                if (listener != null) {
                    listener.onEvent("alone_ads_scroll_card_item_show", position + " : " + items.get(position).packageName);
                }
                shownPositions.put(position, 1);
            }
        } catch (Exception ex) {
            // Exceptions are swallowed so a logging failure never breaks row binding.
            ex.printStackTrace();
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView cover;
        private TextView nameText;
        private ImageView arrow;

        public CardViewHolder(View root) {
            super(root);
            this.root = root;
            cover = (ImageView) root.findViewById(R.id.iv_cover);
            nameText = (TextView) root.findViewById(R.id.name_tv);
            arrow = (ImageView) root.findViewById(R.id.iv_arrow);
        }
    }

    class CardAdapter extends RecyclerView.Adapter {
        private Activity activity;
        private List<ButtonItem> items;
        /**
         * Starts at -1 until a cover is measured; it is shared by all rows and only ever grows.
         */
        private int minWidth = -1;

        public CardAdapter(Activity activity, List<ButtonItem> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return inflateHolder(viewGroup, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CardViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CardViewHolder inflateHolder(ViewGroup group, int position) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View root = inflater.inflate(R.layout.selfspread_item_cardscroll, group, false);
            return new CardViewHolder(root);
        }

        public void bindHolder(final CardViewHolder holder, final int position) {
            final ButtonItem item = items.get(position);
            if (item != null) {
                holder.nameText.setText(item.title);
                // Every cover fills the row width and uses the height computed from the screen
                // width.
                holder.cover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));

                boolean fromUrl = false;

                // imagePath holds a local image path (see parseCardAds). fromUrl is set even if Glide
                // throws, so the arrow is still hidden.
                if (!TextUtils.isEmpty(item.imagePath)) {
                    try {
                        Glide.with(activity).load(item.imagePath).into(holder.cover);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    fromUrl = true;
                } else if (item.background != null) {
                    try {
                        // Clears any image left on a recycled holder so the background shows
                        // through.
                        holder.cover.setImageDrawable(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    holder.cover.setBackground(item.background);
                }

                // The arrow is shown only for cards without an image path.
                if (fromUrl) {
                    holder.arrow.setVisibility(View.GONE);
                } else {
                    holder.arrow.setVisibility(View.VISIBLE);
                }

                final boolean imageShown = fromUrl;
                // Posted so it runs after layout, when getWidth returns the measured cover width;
                // before layout the width is 0 and minWidth stays unchanged.
                holder.cover.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (holder.cover != null && holder.nameText != null) {
                                // For example, a 1000 px cover gives 550.0 > -1, so minWidth
                                // becomes 550 and image cards get a 550 px title; if no width was
                                // ever measured, minWidth stays -1, which equals MATCH_PARENT.
                                double width = holder.cover.getWidth() * 0.55;
                                if (width > 0 && width > minWidth) {
                                    minWidth = (int) width;
                                }
                                ViewGroup.LayoutParams params = holder.nameText.getLayoutParams();
                                if (imageShown) {
                                    params.width = minWidth;
                                } else {
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                }
                                holder.nameText.setLayoutParams(params);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // position and item are captured at bind time; a click opens the item's market
                // URL, stores 4 under adsCardShow, then reports the click.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = item.marketUrl;
                        AppUtils2.openInPlayStore(activity, url);
                        if (activity != null) {
                            SelfSpreadPrefs.putInt(activity, SelfSpreadPrefs.adsCardShow, 4);
                        }
                        if (listener != null) {
                            listener.onEvent("alone_ads_scroll_card_item_click", position + " : " + item.packageName);
                        }
                    }
                });

                // log
                logCardShow(activity, position, items);
            }
        }
    }

}
