/*
 * Click listener that passes a click on to onDebouncedClick only if more than 1000 ms of
 * wall-clock time have passed since the last click it passed on, tracked per instance.
 */
package unnamed;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener2 implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }
}
