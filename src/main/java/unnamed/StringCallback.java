/*
 * Callback that subclasses implement to receive a single string result.
 */
package unnamed;

public abstract class StringCallback {

    protected abstract void onResult(String result);
}
