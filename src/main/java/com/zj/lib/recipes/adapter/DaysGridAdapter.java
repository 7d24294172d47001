/*
 * Shows the plan's days as a grid of cells. setDays turns each DayInfo into a DayItem holding its
 * day value, the name from LocaleHelper.getDayName and its status. Binding colours a cell by
 * whether its DayItem reports finished and hands each holder the listener given to the
 * constructor. refreshDay redraws one cell after its state changes, and getDay lets callers map a
 * clicked position back to its DayItem.
 */
package com.zj.lib.recipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.entity.DayItem;
import com.zj.lib.recipes.data.model.DayInfo;
import com.zj.lib.recipes.util.LocaleHelper;
import com.zj.lib.recipes.holder.DayViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DaysGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DayViewHolder.DayClickListener listener;

    public DaysGridAdapter(Context context, DayViewHolder.DayClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recipes_30days_day_item, parent, false);
        return new DayViewHolder(context, mainView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayViewHolder dayViewHolder = (DayViewHolder) holder;

        // Reassigned on every bind, so a recycled holder carries this adapter's listener.
        dayViewHolder.listener = listener;

        DayItem item = days.get(position);
        // Finished days get the primary colour, white text and the check image; the others get the
        // unchecked background, gray text and no image. Both states are set explicitly because
        // holders are reused.
        if (item.isFinished(context)) {
            dayViewHolder.card.setCardBackgroundColor(context.getResources().getColor(R.color.recipes_primary_color));
            dayViewHolder.dayText.setTextColor(context.getResources().getColor(android.R.color.white));
            dayViewHolder.finishedImage.setVisibility(View.VISIBLE);
        } else {
            dayViewHolder.card.setCardBackgroundColor(context.getResources().getColor(R.color.recipes_day_bg_unchecked));
            dayViewHolder.dayText.setTextColor(context.getResources().getColor(R.color.recipes_gray_89));
            dayViewHolder.finishedImage.setVisibility(View.GONE);
        }
        dayViewHolder.dayText.setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    public void refreshDay(int index) {
        notifyItemChanged(index);
    }

    private List<DayItem> days = new ArrayList<>();

    public void setDays(List<DayInfo> days) {
        // Null or empty input changes nothing; otherwise each entry is appended to the held list
        // and a full refresh is signalled.
        if (days != null && days.size() > 0) {
            for (DayInfo item : days) {
                this.days.add(new DayItem(item.getDay(), LocaleHelper.getDayName(context, item.getDay()), item.getStatus()));
                notifyDataSetChanged();
            }
        }
    }

    public boolean isEmpty() {
        return days.size() <= 0;
    }

    public DayItem getDay(int position) {
        return days.get(position);
    }
}
