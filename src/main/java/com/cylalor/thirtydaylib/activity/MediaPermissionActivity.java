/*
 * Base activity that forwards permission request results to the stored PermissionHelper callback,
 * when one is set. Before forwarding, it records in preferences that the first permission prompt
 * is over. Subclasses may override the empty granted and denied hooks.
 */
package com.cylalor.thirtydaylib.activity;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;

import unnamed.PermissionHelper;

public abstract class MediaPermissionActivity extends BaseActivity {
    private PermissionHelper.PermissionCallback permissionCallback;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (permissionCallback != null) {
            AppPrefs.putBoolean2(this, "first_time_ask_permission", false);
            permissionCallback.onPermissionResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onPermissionGranted() {
    }

    protected void onPermissionDenied() {
    }
}
