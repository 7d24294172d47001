/*
 * Shows a dialog where the user types feedback, recording analytics events when it opens and when
 * it is sent or cancelled. Send hands the typed text to FeedbackUtils, stores a rate count of 10
 * and dismisses the dialog. Cancel only dismisses. Any exception while building or showing the
 * dialog is printed and swallowed, so the caller gets no sign that nothing appeared.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.FeedbackUtils;
import com.cylalor.thirtydaylib.utils.RatePrefs;
import loseweight.weightloss.absworkout.R;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;

public class FeedbackDialogHelper {
    public static void show(final Context context) {
        try {
            AnalyticsUtils.trackEvent(context, "AppRate", "Show", "");

            // The dialog is created before its listeners so they can capture it as final and
            // dismiss it.
            final AlertDialog dialog = new ThemedAlertDialog.ThemedAlertDialogBuilder(context).create();
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
            final EditText editText = (EditText) rootView.findViewById(R.id.edit_text);
            TextView sendView = (TextView) rootView.findViewById(R.id.rate_3_send);
            TextView cancelView = (TextView) rootView.findViewById(R.id.rate_3_cancle);
            sendView.setText(context.getString(R.string.send_review).toUpperCase());
            cancelView.setText(context.getString(R.string.cancel).toUpperCase());

            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read when send is tapped, so an empty box sends an empty string.
                    FeedbackUtils.sendFeedbackEmailWithMessage(context, editText.getText().toString());
                    // A count of 10 is neither 4 nor 9, the counts at which RateUsHelper shows the
                    // rating dialog.
                    new RatePrefs(context).saveRateCount(10);
                    dialog.dismiss();
                    AnalyticsUtils.trackEvent(context, "反馈对话框", "FeedBack-send", "");
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AnalyticsUtils.trackEvent(context, "反馈对话框", "FeedBack-cancle", "");
                }
            });

            // The inflated layout must be attached before show so that it appears as the dialog's
            // content.
            dialog.setView(rootView);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
