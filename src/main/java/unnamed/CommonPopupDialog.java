/*
 * Two-button popup dialog that inflates a fixed layout and fills its title, message and button
 * labels from constructor values. Callers set listeners before showDialog, which shows the dialog
 * first and then builds and attaches the content view. Texts and listeners are applied only while
 * buildView runs, so changes made after that are not picked up.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;

public class CommonPopupDialog extends Dialog {
    private int layoutId;
    private String title;
    private String message;
    private String leftText;
    private String rightText;
    private boolean showLeftButton;
    private Context context;
    private android.view.View.OnClickListener leftListener;
    private android.view.View.OnClickListener rightListener;
    private View contentView;

    /**
     * Any text may be null or empty, and buildView then leaves that view's text from the layout in
     * place.
     */
    public CommonPopupDialog(Context context, String title, String message, String leftText, String rightText, boolean showLeftButton) {
        super(context, R.style.td_dialog);
        this.context = context;
        this.layoutId = R.layout.td_popup_common;
        this.title = title;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.showLeftButton = showLeftButton;
    }


    /**
     * Takes effect only if set before buildView runs.
     */
    public void setLeftListener(android.view.View.OnClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(android.view.View.OnClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setCancelOnTouchOutside(boolean cancelable) {
        this.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Inflates a fresh content view on each call and reapplies the stored texts and listeners to
     * it.
     */
    public void buildView() {
        this.contentView = LayoutInflater.from(this.context).inflate(this.layoutId, null);
        this.setContentView(this.contentView);
        TextView titleView = (TextView) this.contentView.findViewById(R.id.tv_pop_title);
        TextView messageView = (TextView) this.contentView.findViewById(R.id.tv_pop_content);
        Button leftButton = (Button) this.contentView.findViewById(R.id.btn_left);
        Button rightButton = (Button) this.contentView.findViewById(R.id.btn_right);
        LinearLayout buttonLayout = (LinearLayout) this.contentView.findViewById(R.id.ly_btn);
        // For example, labels of 18 and 15 characters give 33, which is over 30, so the buttons
        // stack; 10 and 12 give 22 and stay side by side. A null label is joined as the four
        // characters null and counts toward this length.
        String buttonTexts = this.leftText + this.rightText;
        // Stack the buttons vertically when their labels are long
        if (buttonTexts.length() > 30) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }

        if (!TextUtils.isEmpty(this.message)) {
            messageView.setText(this.message);
        }

        if (!TextUtils.isEmpty(this.leftText)) {
            leftButton.setText(this.leftText);
        }

        if (!TextUtils.isEmpty(this.rightText)) {
            rightButton.setText(this.rightText);
        }

        // Without a listener a button does nothing when clicked, and the dialog stays open.
        if (this.leftListener != null) {
            leftButton.setOnClickListener(this.leftListener);
        }

        if (this.rightListener != null) {
            rightButton.setOnClickListener(this.rightListener);
        }

        // GONE removes the left button from the layout, not just from sight.
        leftButton.setVisibility(this.showLeftButton ? View.VISIBLE : View.GONE);
    }

    public void showDialog() {
        // show comes before buildView, so the content view is set on a dialog that is already on
        // screen.
        this.show();
        this.buildView();
    }


}
