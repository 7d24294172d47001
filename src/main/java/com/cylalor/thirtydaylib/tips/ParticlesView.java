/*
 * Holds a list of particles and animates them by repainting itself on the main thread every 10 ms,
 * with each frame drawing every particle onto the canvas. Callers add particles, then start,
 * cancel or reset them as a group. The attach, detach and visibility callbacks start and stop the
 * repaint loop, so it runs only while the view is attached, visible and has particles.
 */
package com.cylalor.thirtydaylib.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import particle.Particle;

public class ParticlesView extends View {

    /**
     * Particles build up across addParticles calls and nothing in this class removes them, so
     * adding the same list twice draws each particle twice.
     */
    private List<Particle> particles = new ArrayList<>();

    // Redraws the view every 10 ms while the animation runs
    private Handler animHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            // Each message schedules the next one, so a single message keeps the loop going until
            // removeMessages(0) cancels it.
            animHandler.sendEmptyMessageDelayed(0, 10);
        }
    };

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addParticles(List<Particle> particles) {
        if(particles == null) return;
        this.particles.addAll(particles);
    }

    public void reset() {
        if(particles.isEmpty()) return;
        for(Particle particle : particles) {
            particle.reset();
        }
    }

    public void startAnimation() {
        // Starting with no particles is treated as a caller error rather than silently doing
        // nothing.
        if(particles.isEmpty()) throw new IllegalStateException(crypto.StringCipher.decrypt("", ""));
        for(Particle particle : particles) {
            particle.start();
        }
        // Clearing pending messages first stops repeated starts from stacking several
        // self-rescheduling loops, which would repaint more often than every 10 ms.
        animHandler.removeMessages(0);
        animHandler.sendEmptyMessageDelayed(0, 10);
    }

    public void stopAnimation() {
        animHandler.removeMessages(0);
        if(particles.isEmpty()) return;
        for(Particle particle : particles) {
            particle.cancel();
        }

    }

    /**
     * Tracks attachment so that visibility changes arriving before attach or after detach do not
     * restart the loop.
     */
    private boolean attachedToWindow;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        if(particles.isEmpty()) return;
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(!attachedToWindow) return;
        if(visibility == View.VISIBLE) {
            if(particles.isEmpty()) return;
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(Particle particle: particles) {
            particle.draw(canvas);
        }
    }
}
