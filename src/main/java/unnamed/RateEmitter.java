/*
 * Emits particles at a fixed per-second rate and stops on a duration or a count. update adds each
 * frame's seconds to an accumulator and invokes the particles callback once per whole interval,
 * while elapsed tracks milliseconds against duration.
 */
package unnamed;

import java.util.Iterator;

/**
 * 单位时间内最多发送的粒子数
 */
public final class RateEmitter extends ParticleEmitter {
    private float elapsed;
    private float accumulator;
    private float interval;
    private int emittedCount;
    private long duration;

    /**
     * -1 until configure; any value below 1 means no count limit.
     */
    private int maxCount;
    {
        maxCount = -1;
    }

    /**
     * Mask bit 2 resets duration to 0, meaning no time limit, and bit 4 resets maximum to -1,
     * meaning no count limit; rate is always used.
     */
    public static RateEmitter configure$default(RateEmitter rateEmitter, int rate, long duration, int maximum, int i, Object object) {
        if ((i & 2) != 0) {
            duration = 0L;
        }
        if ((i & 4) != 0) {
            maximum = -1;
        }
        return rateEmitter.configure(rate, duration, maximum);
    }

    public final RateEmitter configure(int rate, long duration, int maximum) {
        this.maxCount = maximum;
        this.duration = duration;
        // rate is per second, so 20 gives an interval of 0.05 seconds.
        this.interval = 1.0f / rate;
        return this;
    }

    @Override
    public void update(float dt) {
        this.accumulator = this.accumulator + dt;
        if (this.accumulator >= this.interval) {
            if (!this.isDurationReached()) {
                // Whole intervals fire at once: interval 0.1 and accumulator 0.25 emit two
                // particles and keep 0.05. After the duration is reached the accumulator keeps
                // growing but nothing fires.
                int emittable = (int) (this.accumulator / this.interval);
                kotlin.ranges.IntRange range = new kotlin.ranges.IntRange(1, emittable);
                Iterator iterator = ((Iterable) range).iterator();
                while (iterator.hasNext()) {
                    ((kotlin.collections.IntIterator) iterator).nextInt();
                    this.emitParticle();
                }
                this.accumulator = this.accumulator % this.interval;
            }
        }
        this.elapsed = this.elapsed + dt * 1000;
    }

    private final void emitParticle() {
        if (!this.isCountReached()) {
            // The count rises even when no particles callback is set.
            this.emittedCount = this.emittedCount + 1;
            kotlin.jvm.functions.Function0<kotlin.Unit> it = this.getParticles();
            if (it != null) {
                kotlin.Unit particle = it.invoke();
            }
        }
    }

    private final boolean isDurationReached() {
        return this.duration != 0L &&
                this.elapsed >= ((float) this.duration);
    }

    private final boolean isCountReached() {
        int it = this.maxCount;
        return 1 <= it && it <= this.emittedCount;
    }

    /**
     * A positive duration decides alone and the count is ignored; with neither a duration nor a
     * maximum this never reports finished.
     */
    @Override
    public boolean isFinished() {
        boolean finished;
        if (this.duration > 0L) {
            finished = this.elapsed >= ((float) this.duration);
        } else {
            int it = this.maxCount;
            finished = 1 <= it && it <= this.emittedCount;
        }
        return finished;
    }
}
