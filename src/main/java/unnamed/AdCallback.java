/*
 * Single-method callback, onAdClosed, that takes no arguments.
 */
package unnamed;

public interface AdCallback {
    void onAdClosed();
}
