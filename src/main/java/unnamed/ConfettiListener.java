/*
 * Callbacks for a KonfettiView particle system starting and ending, each given an int id.
 */
package unnamed;

import nl.dionsegijn.konfetti.KonfettiView;

public interface ConfettiListener {

    void onStarted(KonfettiView konfettiView, nl.dionsegijn.konfetti.ParticleSystem system, int id);

    void onEnded(KonfettiView konfettiView, nl.dionsegijn.konfetti.ParticleSystem system, int id);

}
