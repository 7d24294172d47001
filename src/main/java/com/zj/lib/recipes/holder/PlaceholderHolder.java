/*
 * A view holder that keeps only its view and looks up no child views.
 */
package com.zj.lib.recipes.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderHolder extends RecyclerView.ViewHolder {
    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
