// Stand-in for the funny-ad effects library's com.obrobex.funnyad.effects.EffectAnimation: runs
// one Effect over an area in passes of DURATION ms, repeated as ValueAnimator's repeat count and
// mode say; a ParticlesView draws it.
package com.obrobex.funnyad.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

public class EffectAnimation {
    static final long DURATION = 3000;
    private Effect effect;
    private final Rect area;
    private final Paint paint;
    private int repeatCount;
    private int repeatMode = ValueAnimator.RESTART;
    private long startTime = -1;

    public EffectAnimation(Effect effect, Rect area, Paint paint) {
        this.effect = effect;
        this.area = area;
        this.paint = paint;
    }

    /** A count of -1 (ValueAnimator.INFINITE) repeats until stopped. */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    void start() {
        startTime = SystemClock.uptimeMillis();
    }

    void stop() {
        startTime = -1;
    }

    /** Draws the current frame; false when stopped, released or past its last pass. */
    boolean draw(Canvas canvas) {
        if (effect == null || startTime < 0) {
            return false;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        long pass = elapsed / DURATION;
        if (repeatCount >= 0 && pass > repeatCount) {
            return false;
        }
        float fraction = (elapsed % DURATION) / (float) DURATION;
        if (repeatMode == ValueAnimator.REVERSE && pass % 2 == 1) {
            fraction = 1f - fraction;
        }
        effect.draw(canvas, area, paint, fraction);
        return true;
    }

    public void release() {
        stop();
        effect = null;
    }
}
