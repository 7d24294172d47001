/*
 * Keeps a row's icon, title and description container, looked up by id once when the holder is
 * created so each rebind skips findViewById.
 */
package com.zj.lib.recipes.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.recipes.R;

public class DescriptionHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public LinearLayout descriptionLayout;

    public DescriptionHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        descriptionLayout = (LinearLayout) itemView.findViewById(R.id.description_layout);
    }
}
