/*
 * Holds whether confetti fades out and how long it lives, with value equality and hashing. The
 * no-argument constructor goes through the masked constructor, so it yields fadeOut false and
 * timeToLive 2000.
 */
package unnamed;

public final class ConfettiConfig {
    private boolean fadeOut;
    private long timeToLive;

    public final void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    public final boolean isFadeOut() {
        return this.fadeOut;
    }

    public final void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public final long getTimeToLive() {
        return this.timeToLive;
    }

    public ConfettiConfig(boolean fadeOut, long timeToLive) {
        super();
        this.fadeOut = fadeOut;
        this.timeToLive = timeToLive;
    }

    /**
     * Bit 1 of i replaces fadeOut with false and bit 2 replaces timeToLive with 2000, ignoring the
     * passed values.
     */
    public ConfettiConfig(boolean fadeOut, long timeToLive, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? false : fadeOut, (i & 2) != 0 ? 2000L : timeToLive);
    }

    public ConfettiConfig() {
        this(false, 0L, 3, null);
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this != object) {
            if (object instanceof ConfettiConfig) {
                ConfettiConfig p = (ConfettiConfig) object;
                if ((this.fadeOut == p.fadeOut) &&
                        (this.timeToLive == p.timeToLive)) {
                    return true;
                }
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // true hashes as 1 and false as 0, then the long is folded into an int: fadeOut true with
        // timeToLive 2000 gives 1 * 31 + 2000 = 2031.
        int result = this.fadeOut ? 1 : 0;
        if (result != 0) {
            result = 1;
        }
        return result * 31 + ((int) (this.timeToLive ^ this.timeToLive >>> 32));
    }

    @Override
    public String toString() {
        return "ConfettiConfig(fadeOut=" + this.fadeOut + ", timeToLive=" +
                this.timeToLive + ")";
    }
}
