/*
 * Lets the user pick an integer between a minimum and a maximum. Minus and plus step the value by
 * one, and a long press keeps stepping through repeatHandler until the finger lifts. Confirm
 * passes the value to OnNumberSetListener and dismisses, while cancel dismisses without notifying.
 * setParams must run before the view is created, because setupContent reads the title, unit and
 * values inside onCreateView.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.TypefaceManager;

import loseweight.weightloss.absworkout.R;

public class SetNumberDialog extends DialogFragment {

    private Activity activity;

    private TextView titleView, numberView, unitView;
    private TextView cancelView, confirmView;
    private ImageButton subButton, addButton;

    private String titleText;
    private String unitText;
    private int minValue;
    private int maxValue;
    private int currentValue;

    private OnNumberSetListener numberSetListener;

    public SetNumberDialog() {
    }

    /**
     * Values are stored as given, without checks: with min 10, max 100 and current 5, minus does
     * nothing and plus moves to 6.
     */
    public void setParams(String title, String unit, int min, int max, int current) {
        this.titleText = title;
        this.unitText = unit;
        this.minValue = min;
        this.maxValue = max;
        this.currentValue = current;
    }

    public void setOnNumberSetListener(OnNumberSetListener listener) {
        this.numberSetListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the TypefaceManager calls in setupContent.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_set_number, null);

        bindViews(view);

        // bindViews must run before setupContent, which sets text and listeners on those views.
        setupWindow();

        setupContent();

        /**
         * 为确保底色为白色
         */
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.v7_alert_dialog_theme);
    }

    @Override
    public void onDestroyView() {
        // The repeat loop keeps posting to itself, so pending messages are dropped before the
        // views go away.
        if (repeatHandler!=null){
            repeatHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(com.obrobex.vk.R.id.title);
        numberView = (TextView) view.findViewById(R.id.number);
        unitView = (TextView) view.findViewById(R.id.unit);
        cancelView = (TextView) view.findViewById(com.zj.ui.resultpage.R.id.btn_cancel);
        confirmView = (TextView) view.findViewById(com.cylalor.thirtydaylib.R.id.btn_set);
        subButton = (ImageButton) view.findViewById(R.id.btn_sub);
        addButton = (ImageButton) view.findViewById(com.cylalor.thirtydaylib.R.id.btn_add);
    }

    private void setupWindow() {
    }

    /**
     * 设置页面内容
     */
    private void setupContent() {
        // The sans-serif face is applied only when TypefaceManager supports the activity's
        // language; otherwise the layout's typeface remains.
        if (TypefaceManager.getInstance().isLanguageSupported(activity)) {
            titleView.setTypeface(TypefaceManager.getInstance().getSansSerif(activity));
            numberView.setTypeface(TypefaceManager.getInstance().getSansSerif(activity));
            unitView.setTypeface(TypefaceManager.getInstance().getSansSerif(activity));
            cancelView.setTypeface(TypefaceManager.getInstance().getSansSerif(activity));
            confirmView.setTypeface(TypefaceManager.getInstance().getSansSerif(activity));
        }

        titleView.setText(titleText);
        numberView.setText(currentValue+"");
        unitView.setText(unitText);

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap never goes below minValue.
                if (currentValue > minValue) {
                    currentValue--;
                    numberView.setText(currentValue+"");
                }
            }
        });
        subButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // One message starts the loop in handleMessage. Returning false leaves the long
                // press unconsumed, so Android also delivers a click when the finger lifts, which
                // adds one more step.
                if (repeatHandler!=null){
                    repeatHandler.sendEmptyMessage(msgDecrease);
                }
                return false;
            }
        });
        subButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP or ACTION_CANCEL stops the loop. It removes every pending message, so a loop
                // running in either direction stops. Returning false keeps click and long-click
                // detection working.
                if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                    if (repeatHandler!=null){
                        repeatHandler.removeCallbacksAndMessages(null);
                    }
                }
                return false;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentValue < maxValue) {
                    currentValue++;
                    numberView.setText(currentValue+"");
                }
            }
        });
        addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (repeatHandler!=null){
                    repeatHandler.sendEmptyMessage(msgIncrease);
                }
                return false;
            }
        });
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                    if (repeatHandler!=null){
                        repeatHandler.removeCallbacksAndMessages(null);
                    }
                }
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is optional, and confirm still dismisses without one.
                if (numberSetListener!=null){
                    numberSetListener.onNumberSet(currentValue);
                }

                dismissSafely();
            }
        });
    }

    /**
     * Any exception thrown by dismiss is printed instead of reaching the click handler.
     */
    private void dismissSafely(){
        try{
            dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Message codes for the repeat loop; the what value decides the direction.
     */
    private final int msgIncrease = 0;
    private final int msgDecrease = 1;

    /**
     * Each message steps once toward its bound, refreshes the text and schedules the same what
     * again after 100 ms, even when the bound is reached. Holding plus for one second therefore
     * adds about ten. Only removeCallbacksAndMessages, from the touch listeners or onDestroyView,
     * ends the loop.
     */
    private Handler repeatHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==msgIncrease && currentValue < maxValue) {
                currentValue++;
            }else if (msg.what==msgDecrease && currentValue > minValue) {
                currentValue--;
            }
            numberView.setText(currentValue+"");

            repeatHandler.sendEmptyMessageDelayed(msg.what,100);
        }
    };

    public interface OnNumberSetListener{
        void onNumberSet(int number);
    }
}
