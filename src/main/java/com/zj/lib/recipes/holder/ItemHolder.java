/*
 * Keeps a row's item_layout LinearLayout, found once when the holder is created.
 */
package com.zj.lib.recipes.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zj.lib.recipes.R;

public class ItemHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemLayout;

    public ItemHolder(View itemView) {
        super(itemView);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
    }
}
