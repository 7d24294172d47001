package unnamed;

/**
 * 粒子效果发射器
 */
public abstract class ParticleEmitter {

    private Callback<CallbackResult> particles;

    /**
     * Callback that creates one particle. Emitters invoke it per emission and skip emission when
     * it is null.
     */
    public final Callback<CallbackResult> getParticles() {
        return this.particles;
    }

    public final void setParticles(Callback<CallbackResult> particles) {
        this.particles = particles;
    }

    public abstract void update(float dt);

    public abstract boolean isFinished();
}
