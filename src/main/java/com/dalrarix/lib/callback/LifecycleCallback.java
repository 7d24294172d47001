/*
 * Callback interface with four no-argument notifications: onShow, onHide, onCancel and onRetry.
 */
package com.dalrarix.lib.callback;

public interface LifecycleCallback {
    void onShow();
    void onHide();
    void onCancel();
    void onRetry();
}
