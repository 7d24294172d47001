/*
 * Draws forty small white dots at fixed relative positions in the area. Each dot's alpha follows a
 * sine wave over the pass, shifted by the dot's own phase, so the dots brighten and dim at
 * different times.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.Effect;
import com.obrobex.funnyad.effects.EffectChronometer;

import java.util.Random;

/**
 * Twinkling stars over the effect area: each star fades in and out once a pass, out of step with
 * the others.
 */
public class StarEffectFactory implements Effect {
    private static final int COUNT = 40;
    private final float[] xs = new float[COUNT];
    private final float[] ys = new float[COUNT];
    private final float[] phases = new float[COUNT];
    private final float radius;

    public StarEffectFactory(Context context, EffectChronometer chronometer) {
        // Seed 7 makes positions and phases the same for every instance; the radius is 1.5
        // density-independent pixels.
        Random random = new Random(7);
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            ys[i] = random.nextFloat();
            phases[i] = random.nextFloat();
        }
        radius = 1.5f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas, Rect area, Paint paint, float fraction) {
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < COUNT; i++) {
            double wave = Math.sin(2 * Math.PI * (fraction + phases[i]));
            // Maps the wave from -1..1 to alpha: at the peak (int)255 / 2 + 64 = 191, at the
            // trough (int)-1 / 2 + 64 = 64, since integer division truncates to 0, and at zero 127
            // / 2 + 64 = 127.
            paint.setAlpha((int) (127 + 128 * wave) / 2 + 64);
            canvas.drawCircle(area.left + xs[i] * area.width(), area.top + ys[i] * area.height(), radius, paint);
        }
    }
}
