/*
 * Builds a permission request for one fragment as a chain: forFragment, withPermissions, then
 * onGranted and onDenied, then request. request checks each permission against the fragment's
 * activity and either runs the granted callback at once or asks the system for the missing ones
 * only. The host must then pass its onRequestPermissionsResult arguments to onPermissionResult,
 * which matches them against the stored request code and runs the granted or the denied callback.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a fragment's user for runtime permissions and hands the answer to onGranted or onDenied.
 */
public class PermissionHelper {

    private final Fragment fragment;

    private PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionHelper forFragment(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public PermissionCallback withPermissions(String... permissions) {
        return new PermissionCallback(fragment, permissions);
    }

    /**
     * One request: set the two outcomes, request(), then pass the host's
     * onRequestPermissionsResult arguments to onPermissionResult.
     */
    public static class PermissionCallback extends unnamed.PermissionCallback {
        private final Fragment fragment;
        private final String[] permissions;
        private FinishCallback granted;
        private FinishCallback denied;
        /**
         * Stored by request; results carrying any other code are ignored, so request must run
         * before the result is delivered.
         */
        private int requestCode;

        PermissionCallback(Fragment fragment, String[] permissions) {
            this.fragment = fragment;
            this.permissions = permissions;
        }

        public PermissionCallback onGranted(FinishCallback callback) {
            this.granted = callback;
            return this;
        }

        public PermissionCallback onDenied(FinishCallback callback) {
            this.denied = callback;
            return this;
        }

        /**
         * Already granted: onGranted at once; else the system dialog is shown.
         */
        public void request(int requestCode) {
            this.requestCode = requestCode;
            List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                // Checks against the fragment's activity, so the fragment has to be attached when
                // request is called.
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (granted != null) {
                    granted.onFinish();
                }
            } else {
                // Only the permissions not yet held are asked for; e.g. of two permissions with
                // one already granted, the dialog shows just the other.
                fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
            }
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            // An empty result array starts and stays false, so it goes to onDenied; otherwise a
            // single entry that is not granted is enough to pick the denied callback.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            FinishCallback callback = allGranted ? granted : denied;
            if (callback != null) {
                callback.onFinish();
            }
        }
    }
}
