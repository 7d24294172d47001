/*
 * Immutable pair of particle size and mass. ParticleSizeKt.toPx scales size by screen density, so
 * size is in density-independent units.
 */
package unnamed;

public final class ParticleSize {
    private final int size;
    private final float mass;

    public final int getSize() {
        return this.size;
    }

    public final float getMass() {
        return this.mass;
    }

    public ParticleSize(int size, float mass) {
        super();
        this.size = size;
        this.mass = mass;
    }

    /**
     * Mask bit 2 replaces mass with 5.0; size is always taken as given.
     */
    public ParticleSize(int size, float mass, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(size, (mask & 2) != 0 ? 5.0f : mass);
    }

    public boolean equals(Object object) {
        boolean result;
        if (this != object) {
            if (object instanceof ParticleSize) {
                ParticleSize p = (ParticleSize) object;
                // mass is compared with Float.compare, so NaN equals NaN while 0.0 and -0.0
                // differ.
                if ((this.size == p.size) &&
                        (Float.compare(this.mass, p.mass) == 0)) {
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
        // Hashes the bit pattern of mass, which keeps it consistent with the Float.compare
        // equality.
        return this.size * 31 + Float.floatToIntBits(this.mass);
    }

    public String toString() {
        return "Size(size=" + this.size + ", mass=" + this.mass + ")";
    }
}
