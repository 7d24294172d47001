/*
 * Binds one day row of the level list. The constructor looks up the status icon, title, progress
 * text and round progress bar, and sends a click on the root layout to a callback that takes a
 * position. The adapter assigns clickListener each time it binds the row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.views.RoundProgressBar;

public class LevelItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by the adapter on each bind; when it is null, clicks are ignored.
     */
    public ItemClickListener clickListener;
    public final ViewGroup rootLayout;
    public final ImageView statusIcon;
    public final TextView titleText;
    public final TextView progressText;
    public RoundProgressBar progressBar;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public LevelItemHolder(View itemView) {
        super(itemView);
        statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
        rootLayout = (ViewGroup) itemView.findViewById(R.id.ly_root);
        rootLayout.setOnClickListener(this);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        progressBar = (RoundProgressBar)itemView.findViewById(R.id.progressbar);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_root) {
            if (clickListener != null) {
                // getLayoutPosition gives the row's current place in the layout, which for
                // LevelListAdapter is also the index into its days list.
                clickListener.onItemClick(getLayoutPosition());
            }
        }
    }
}
