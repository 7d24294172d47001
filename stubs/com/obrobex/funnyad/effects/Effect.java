// Stand-in for the funny-ad effects library's com.obrobex.funnyad.effects.Effect: one kind of
// particle effect (the app's star and bubble effect factories implement it), drawn frame by frame
// over an area by an EffectAnimation.
package com.obrobex.funnyad.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Effect {

    /** Draws the frame at {@code fraction} (0 to 1) of one pass of the effect. */
    void draw(Canvas canvas, Rect area, Paint paint, float fraction);
}
