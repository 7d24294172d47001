package loseweight.weightloss.absworkout.common;

import android.view.View;

import java.util.Calendar;

// Ignores clicks that come within one second of the last accepted click.
public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long curTime = Calendar.getInstance().getTimeInMillis();
        // The gap must be strictly over 1000 ms. For clicks at t, t+600 and t+1200, only t and
        // t+1200 fire, since each window is per listener instance.
        if (curTime - lastClickTime > 1000) {
            lastClickTime = curTime;
            onSafeClick(view);
        }
    }

    public abstract void onSafeClick(View v);
}
