package im.yixin.b.qiye.module.session.location.map;

import im.yixin.qiye.common.permision.PermissionCallback;

/**
 * Handles the permission result that LocationHelper requests: a grant starts locating through the
 * helper, and a denial does nothing, so the helper's callback is never called.
 */
public final class LocationPermissionCallback implements PermissionCallback {

    final LocationHelper helper;

    public LocationPermissionCallback(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onGranted() {
        this.helper.startLocation();
    }

    @Override
    public final void onDenied() {

    }
}
