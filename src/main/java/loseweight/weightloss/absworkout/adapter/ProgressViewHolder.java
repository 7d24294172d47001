/*
 * Keeps the status image, round progress bar, title and progress text found in a row layout, and
 * reports taps on the row's root layout as the row's position. A caller assigns clickListener
 * after construction, and until then taps do nothing.
 */
package loseweight.weightloss.absworkout.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.views.RoundProgressBar;

/**
 * The ViewHolder for a progress row.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public final ImageView statusImage;
    public RoundProgressBar progressBar;
    public final ViewGroup rootLayout;
    public final TextView titleText;
    public final TextView progressText;
    public OnItemClickListener clickListener;

    public ProgressViewHolder(View itemView) {
        super(itemView);

        statusImage = (ImageView) itemView.findViewById(R.id.iv_status);
        rootLayout = (ViewGroup) itemView.findViewById(R.id.ly_root);
        // The layout must contain ly_root, or this call throws during construction.
        rootLayout.setOnClickListener(this);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);

        progressBar = (RoundProgressBar) itemView.findViewById(R.id.progressbar);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_root) {
            if (clickListener != null) {
                // getLayoutPosition gives the row's position as currently laid out, which can lag
                // behind the adapter's data while updates are pending.
                clickListener.onItemClicked(getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClicked(int position);
    }
}
