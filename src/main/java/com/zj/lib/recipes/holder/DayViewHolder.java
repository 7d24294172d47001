/*
 * Holds a grid cell's card, day label and finished mark, and forwards a tap anywhere on the cell,
 * with its current adapter position, to a listener set after construction.
 */
package com.zj.lib.recipes.holder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zj.lib.recipes.R;

public class DayViewHolder extends RecyclerView.ViewHolder {

    public interface DayClickListener {
        void onDayClick(int position);
    }

    /**
     * Public and assigned from outside; until it is set, taps do nothing.
     */
    public DayClickListener listener;
    public CardView card;
    public TextView dayText;
    public ImageView finishedImage;

    public DayViewHolder(Context context, View itemView) {
        super(itemView);
        card = (CardView) itemView.findViewById(R.id.card);
        dayText = (TextView) itemView.findViewById(R.id.day_text);
        finishedImage = (ImageView) itemView.findViewById(R.id.finished_image);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION is skipped because a cell that is being removed or not yet laid out
                // has no position to report.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onDayClick(getAdapterPosition());
                }
            }
        });
    }
}
