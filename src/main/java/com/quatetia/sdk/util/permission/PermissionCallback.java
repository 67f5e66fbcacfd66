package com.quatetia.sdk.util.permission;

/**
 * Result of one permission request.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
