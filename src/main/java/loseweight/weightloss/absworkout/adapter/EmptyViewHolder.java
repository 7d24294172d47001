/*
 * Holds a row view for a RecyclerView, with no fields or click handling of its own.
 */
package loseweight.weightloss.absworkout.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView){
        super(itemView);
    }
}
