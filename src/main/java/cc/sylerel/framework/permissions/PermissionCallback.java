/*
 * Declares three outcome callbacks for a permission request: granted, denied and never ask again.
 */
package cc.sylerel.framework.permissions;

public interface PermissionCallback {
    void permissionGranted();

    void permissionDenied();

    void permissionNeverAskAgain();
}
