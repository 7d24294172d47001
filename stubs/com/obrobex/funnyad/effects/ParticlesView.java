// Stand-in for the funny-ad effects library's com.obrobex.funnyad.effects.ParticlesView: a view
// that draws its EffectAnimations every frame while started.
package com.obrobex.funnyad.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParticlesView extends View {
    // Set from a worker thread by the callers, read on the main thread.
    private volatile List<EffectAnimation> effects = new ArrayList<>();
    private boolean running;

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffects(List<EffectAnimation> effects) {
        this.effects = effects != null ? effects : new ArrayList<EffectAnimation>();
    }

    public void startEffects() {
        running = true;
        for (EffectAnimation effect : effects) {
            effect.start();
        }
        invalidate();
    }

    public void stopEffects() {
        running = false;
        for (EffectAnimation effect : effects) {
            effect.stop();
        }
        invalidate();
    }

    public void release() {
        stopEffects();
        effects = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        boolean drawn = false;
        for (EffectAnimation effect : effects) {
            drawn |= effect.draw(canvas);
        }
        if (drawn) {
            postInvalidateOnAnimation();
        }
    }
}
