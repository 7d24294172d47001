/*
 * Callers step an emitter with update(dt) and poll isFinished; particles is the function a
 * subclass invokes to create one particle, and it may stay null.
 */
package unnamed;

/**
 * 粒子效果发射器
 */
public abstract class ParticleEmitter {

    private kotlin.jvm.functions.Function0<kotlin.Unit> particles;

    public final kotlin.jvm.functions.Function0<kotlin.Unit> getParticles() {
        return this.particles;
    }

    public final void setParticles(kotlin.jvm.functions.Function0<kotlin.Unit> particles) {
        this.particles = particles;
    }

    public abstract void update(float dt);

    public abstract boolean isFinished();
}
