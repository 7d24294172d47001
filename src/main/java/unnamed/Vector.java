/*
 * Mutable two-dimensional float vector: add, scale and divide change this instance in place, while
 * copy returns a new one. Equality compares components with Float.compare, so NaN equals NaN but
 * 0.0 and -0.0 differ, and hashCode hashes the same bit patterns to stay consistent.
 */
package unnamed;

public final class Vector {
    private float x;
    private float y;

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final void add(Vector v) {
        this.x = this.x + v.x;
        this.y = this.y + v.y;
    }

    public final void scale(float by) {
        this.x = this.x * by;
        this.y = this.y * by;
    }

    /**
     * Dividing by zero gives infinite or NaN components under float rules.
     */
    public final void divide(float by) {
        this.x = this.x / by;
        this.y = this.y / by;
    }

    public Vector(float x, float y) {
        super();
        this.x = x;
        this.y = y;
    }

    /**
     * Mask bit 1 replaces x with 0 and bit 2 replaces y with 0; the no-argument constructor sets
     * both bits.
     */
    public Vector(float x, float y, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : x, (mask & 2) != 0 ? 0.0f : y);
    }

    public Vector() {
        this(0.0f, 0.0f, 3, null);
    }

    /**
     * Each mask bit keeps the current component: bit 1 keeps x and bit 2 keeps y, e.g.
     * copy$default(v, 0, 5, 1, null) gives (v.x, 5).
     */
    public static Vector copy$default(Vector vector, float x, float y, int mask, Object object) {
        return vector.copy((mask & 1) != 0 ? vector.x : x, (mask & 2) != 0 ? vector.y : y);
    }

    public final Vector copy(float x, float y) {
        return new Vector(x, y);
    }

    public boolean equals(Object object) {
        boolean result;
        if (this != object) {
            if (object instanceof Vector) {
                Vector p = (Vector) object;
                if ((Float.compare(this.x, p.x) == 0) &&
                        (Float.compare(this.y, p.y) == 0)) {
                    return true;
                }
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public int hashCode() {
        return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
    }

    public String toString() {
        return "Vector(x=" + this.x + ", y=" + this.y + ")";
    }
}
