/*
 * Item-click counterpart of the debounced click listener: it forwards to onDebouncedItemClick only
 * when more than 1000 ms have passed since the last forwarded click.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = 0;

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Dropped clicks do not reset the timer, so clicks at 0, 600 and 1100 ms forward the first
        // and third and drop the second.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onDebouncedItemClick(parent, view, position, id);
        }
    }
}
