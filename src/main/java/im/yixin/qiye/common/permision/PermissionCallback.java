/*
 * Two-method callback with one method for a granted outcome and one for a denied outcome.
 */
package im.yixin.qiye.common.permision;

public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
