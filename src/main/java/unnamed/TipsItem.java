/*
 * Builds a result-page card that shows one tip from ExerciseTipsLoader and, when tapped, opens the
 * tips screen and logs two analytics events. The tip comes from a stored index and a stored time:
 * on a new day the index moves one ahead, and an index out of range falls back to the last tip. A
 * "new" marker is shown under a similar day test. The lifecycle hooks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.TipsActivity;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

public class TipsItem extends ResultItem {
    @Override
    public String getKey() {
        return "i_tips";
    }

    @Override
    public View createView(Activity activity, ViewGroup parent) {
        ViewGroup cardView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.fragment_result_tips_item, parent, false);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TipsActivity.class);
                intent.putExtra("comepage", 2);
                activity.startActivity(intent);
                AnalyticsUtils.trackEventWithLong(activity,
                        "ExerciseResultActivity",
                        "点击mobvista",
                        "显示Tips",
                        null);
                AnalyticsUtils.trackEvent(activity, "结果页", "点击Tips", "");
            }
        });
        TextView titleTv = (TextView) cardView.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) cardView.findViewById(R.id.content_tv);
        ImageView pointNew = (ImageView) cardView.findViewById(R.id.point_new);
        ExerciseTipsLoader.TipsData tipsData = ExerciseTipsLoader.loadTips(activity);
        String[] tips = tipsData.names;
        String[] contents = tipsData.contents;
        // Neither value is written back here, so an advanced index only affects this view.
        Long saveTime = AppPrefs.getLong2(activity, "tips_card_time", 0L);
        int tipsNum = AppPrefs.getIntValue(activity, "tips_card_type", 0);
        // Example: a time saved yesterday with index 3 shows tip 4; with both values still 0 there
        // is no advance and the first tip is shown.
        if (saveTime != 0 || tipsNum != 0) {
            if (!AppUtils.isSameDay(saveTime, System.currentTimeMillis()) && tipsNum >= 0) {
                tipsNum ++;
            }
        }
        String tips_name;
        String tips_content;
        // A negative or too large index shows the last tip, e.g. index 12 with ten tips shows
        // tips[9].
        if (tipsNum >= 0 && tipsNum < tips.length) {
            tips_name = tips[tipsNum];
            tips_content = contents[tipsNum];
        } else {
            tips_name = tips[tips.length - 1];
            tips_content = contents[tips.length - 1];
        }
        AppUtils.setTextSafe(titleTv, tips_name);
        AppUtils.setTextSafe(contentTv, tips_content);
        // The marker shows when ThirtyDayUtils.isSameDay says the saved time is not today and the
        // index is not negative.
        if (!ThirtyDayUtils.isSameDay(saveTime, System.currentTimeMillis()) && tipsNum >= 0) {
            pointNew.setVisibility(View.VISIBLE);
        } else {
            pointNew.setVisibility(View.GONE);
        }
        return cardView;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
