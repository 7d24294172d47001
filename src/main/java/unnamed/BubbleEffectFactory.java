/*
 * Draws twelve translucent white circles that rise through the given rectangle as the pass
 * fraction grows, each wrapping from the top back to the bottom at its own point in the pass.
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
 * Bubbles rising from the bottom of the effect area to its top once a pass.
 */
public class BubbleEffectFactory implements Effect {
    private static final int COUNT = 12;
    private final float[] xs = new float[COUNT];
    private final float[] offsets = new float[COUNT];
    private final float[] radii = new float[COUNT];

    public BubbleEffectFactory(Context context, EffectChronometer chronometer) {
        // Fixed seed 11, so every instance gets the same bubble positions, offsets and sizes.
        Random random = new Random(11);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            offsets[i] = random.nextFloat();
            // Radius is 4 to 12 density-independent pixels in device pixels; e.g. a draw of 0.5 at
            // density 2 gives (4 + 4) * 2 = 16 px.
            radii[i] = (4 + 8 * random.nextFloat()) * density;
        }
    }

    @Override
    public void draw(Canvas canvas, Rect area, Paint paint, float fraction) {
        paint.setColor(0x33FFFFFF);
        for (int i = 0; i < COUNT; i++) {
            // The offset staggers the bubbles and the modulo wraps them; e.g. fraction 0.7 plus
            // offset 0.5 gives 0.2, so that bubble sits a fifth of the way up from the bottom.
            float rise = (fraction + offsets[i]) % 1f;
            canvas.drawCircle(area.left + xs[i] * area.width(), area.bottom - rise * area.height(), radii[i], paint);
        }
    }
}
