/*
 * Holds the footer row view that LevelListAdapter adds after the last day.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterViewHolder(View itemView) {
        super(itemView);
    }
}
