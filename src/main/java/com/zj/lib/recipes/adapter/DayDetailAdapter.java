/*
 * Lists one day's meals in a RecyclerView, with a single ad row and a trailing footer row.
 * setItems copies the list and puts the ad slot one position before the last meal.
 * getItemViewType, getItem and getItemCount all work from that slot, so meal rows after it are
 * read one index lower. Meal rows show an icon, a title and an HTML-rendered line per description,
 * and the ad row moves the shared adContainer passed to the constructor into its layout.
 */
package com.zj.lib.recipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.data.model.DayDetail;
import com.zj.lib.recipes.data.model.DescriptionItem;
import com.zj.lib.recipes.holder.DescriptionHolder;
import com.zj.lib.recipes.holder.ItemHolder;
import com.zj.lib.recipes.holder.PlaceholderHolder;

import java.util.ArrayList;
import java.util.List;

public class DayDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LinearLayout adContainer;

    public DayDetailAdapter(Context context, LinearLayout adContainer) {
        this.context = context;
        items = new ArrayList<>();
        this.adContainer = adContainer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types: 0 is the footer placeholder, 2 the ad row, and any other value a meal row.
        if (viewType == 0) {
            View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_day_footer, parent, false);
            holder = new PlaceholderHolder(mainView);
        } else if (viewType == 2) {
            View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_day_native_ad_item, parent, false);
            holder = new ItemHolder(mainView);
        } else {
            View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_day_item, parent, false);
            holder = new DescriptionHolder(mainView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DescriptionHolder) {
            DayDetail item = getItem(position);
            if (item != null) {

                DescriptionHolder descriptionHolder = (DescriptionHolder) holder;
                // The four known type codes get their own icon and localized title. Any other type
                // is shown as its raw text with its icon cleared.
                if ("早".equals(item.getType())) {
                    descriptionHolder.icon.setImageResource(R.drawable.recipes_ic_breakfast);
                    descriptionHolder.title.setText(R.string.recipes_breakfast);
                } else if ("甜".equals(item.getType())) {
                    descriptionHolder.icon.setImageResource(R.drawable.recipes_ic_snack);
                    descriptionHolder.title.setText(R.string.recipes_snack);
                } else if ("午".equals(item.getType())) {
                    descriptionHolder.icon.setImageResource(R.drawable.recipes_ic_lunch);
                    descriptionHolder.title.setText(R.string.recipes_lunch);
                } else if ("晚".equals(item.getType())) {
                    descriptionHolder.icon.setImageResource(R.drawable.recipes_ic_dinner);
                    descriptionHolder.title.setText(R.string.recipes_dinner);
                } else {
                    descriptionHolder.icon.setImageDrawable(null);
                    descriptionHolder.title.setText(item.getType());
                }
                // Cleared first because holders are recycled and would otherwise keep the
                // description views of an earlier bind.
                descriptionHolder.descriptionLayout.removeAllViews();
                if (item.getDescriptions() != null) {
                    for (DescriptionItem desc : item.getDescriptions()) {
                        View view = LayoutInflater.from(context).inflate(R.layout.recipes_day_description_item, null);
                        TextView descText = (TextView) view.findViewById(R.id.description);
                        descText.setText(Html.fromHtml(desc.getText()));
                        descriptionHolder.descriptionLayout.addView(view);
                    }
                }
            }
        } else if (holder instanceof ItemHolder) {
            LinearLayout ad = adContainer;
            // A View can have only one parent, so the shared adContainer is detached from wherever
            // it was last bound, by clearing that parent, before it is added here.
            if (ad.getParent() != null) {
                ((ViewGroup)ad.getParent()).removeAllViews();
            }
            ((ItemHolder)holder).itemLayout.addView(ad);
        }
    }

    /**
     * Index of the ad row; setItems replaces this starting value with items.size() - 1.
     */
    private int adPosition = 3;

    private DayDetail getItem(int position) {
        // Rows past the ad are shifted back by one. With 5 items, adPosition is 4: position 5
        // reads items[4], position 4 is the ad and position 6 is the footer.
        if (position > adPosition) {
            position  = position - 1;
        }
        // Out-of-range positions give null, which onBindViewHolder skips.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1 + 1; // last one is placeholder
    }

    @Override
    public int getItemViewType(int position) {
        if (position == adPosition) {
            return 2;
        } else if (position == (items.size() + 1)) {
            return 0;
        } else {
            return 1;
        }
    }

    private List<DayDetail> items;

    public void setItems(List<DayDetail> items) {
        // A null list is ignored, leaving the current items and ad slot as they were.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            adPosition = items.size() - 1;
            notifyDataSetChanged();
        }
    }
}
