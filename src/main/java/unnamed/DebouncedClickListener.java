/*
 * Forwards a click to onSingleClick only when more than 1000 ms have passed since the last
 * forwarded click. After a click at t, a click at t+800 is dropped and one at t+1200 passes.
 * Dropped clicks leave the timestamp unchanged.
 */
package unnamed;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    // duration-in-milliseconds during which clicks should be ignored after a click
    private static final long DEBOUNCE_DURATION = 1 * 1000L;

    private long mLastClickTimeStamp = 0L;

    @Override
    public void onClick(View v) {
        long now = Calendar.getInstance().getTimeInMillis();

        if (now - mLastClickTimeStamp > DEBOUNCE_DURATION) {
            mLastClickTimeStamp = now;

            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

}
