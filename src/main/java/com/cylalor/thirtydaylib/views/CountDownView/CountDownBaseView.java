/*
 * Abstract base for the countdown ring views. Subclasses take a full-turn speed, a starting
 * offset, a count source and a direction. The shared public running flag decides whether their
 * sweep angle keeps following the clock.
 */
package com.cylalor.thirtydaylib.views.CountDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class CountDownBaseView extends View {
    public boolean running = true;

    public CountDownBaseView(Context context) {
        super(context);
    }

    public CountDownBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public abstract void setCountdownSeconds(int seconds);
    public abstract void setSpeed(int seconds);
    public abstract void setCountChangeListener(CountSource countListener);
    public abstract void setProgressDirection(int level);

    /**
     * Both ring views poll this on each draw for the number shown in the middle.
     */
    public interface CountSource {
        int getCount();
    }
}
