/*
 * Draws random x and y values between per-axis bounds from the given Random; both bounds start at
 * 0 and null until setXRange or setYRange is called.
 */
package unnamed;

import java.util.Random;

public final class RandomRange {
    private final Random random;
    private float minX;
    private float minY;
    private Float maxX;
    private Float maxY;

    /**
     * A null max returns min unchanged; otherwise min plus nextFloat times the span, e.g. min 2,
     * max 6 and nextFloat 0.5 give 4.
     */
    public final float nextX() {
        float f = this.maxX == null ?
                this.minX :
                this.random.nextFloat() * (this.maxX.floatValue() - this.minX) + this.minX;
        return f;
    }

    public final float nextY() {
        float f = this.maxY == null ?
                this.minY :
                this.random.nextFloat() * (this.maxY.floatValue() - this.minY) + this.minY;
        return f;
    }

    public final void setXRange(float min, Float max) {
        this.minX = min;
        this.maxX = max;
    }

    public final void setYRange(float min, Float max) {
        this.minY = min;
        this.maxY = max;
    }

    public RandomRange(Random random) {
        this.random = random;
    }
}
