/*
 * Callback that subclasses implement to react when something finishes.
 */
package unnamed;

public abstract class FinishCallback {

    protected abstract void onFinish();
}
