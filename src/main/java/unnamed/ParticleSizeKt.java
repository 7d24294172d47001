/*
 * Pixels are size times system display density, truncated: 10 at density 2.5 gives 25.
 */
package unnamed;

import android.content.res.Resources;

public final class ParticleSizeKt {
    public static final int toPx(ParticleSize $receiver) {
        return (int) ((float) $receiver.getSize() * Resources.getSystem().getDisplayMetrics().density);
    }
}
