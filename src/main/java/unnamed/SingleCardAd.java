/*
 * Inflates one promotion card from the page config: Glide loads its image, the title and arrow
 * follow the config, a show event is reported as soon as the view is built, and each tap opens the
 * market link and then reports a click event. Returns null when the activity, container, page data
 * or its config is missing, so callers must check the result before adding it.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.selfspread.R;
import com.cylalor.selfspread.SelfSpreadManager.OnSpreadClickListener;

/**
 * The single promotion card of the card config: its local image under its title, with the arrow
 * when the config shows one; a tap opens the market link.
 */
public class SingleCardAd {

    public View createView(final Activity activity, ViewGroup container, SpreadPageData pageData, final OnSpreadClickListener listener) {
        if (activity == null || container == null || pageData == null || pageData.config == null) {
            return null;
        }
        final AdCardConfig card = pageData.config;
        // attachToRoot is false, so the caller adds the returned view to the container itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.selfspread_item_cardscroll, container, false);
        Glide.with(activity).load(card.imagePath).into((ImageView) view.findViewById(R.id.iv_cover));
        TextView nameText = (TextView) view.findViewById(R.id.name_tv);
        nameText.setText(card.title);
        // A negative textWidth keeps the layout's own width; zero or more sets the title width in
        // pixels.
        if (card.textWidth >= 0) {
            nameText.getLayoutParams().width = card.textWidth;
        }
        view.findViewById(R.id.iv_arrow).setVisibility(card.showArrow ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.openInPlayStore(activity, card.marketUrl);
                if (listener != null) {
                    listener.onEvent("alone_ads_card_click", card.packageName);
                }
            }
        });
        // The show event fires when the view is built, whether or not it ever appears on screen.
        if (listener != null) {
            listener.onEvent("alone_ads_card_show", card.packageName);
        }
        return view;
    }
}
