/*
 * Callback that receives a permission request's code, permissions and grant results.
 */
package unnamed;

public abstract class PermissionCallback {

    protected abstract void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
