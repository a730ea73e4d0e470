// Stand-in for the analytics SDK's device id source (com.netease.mobidroid, not served by any
// registry): the device's ANDROID_ID.
package com.netease.mobidroid;

import android.content.Context;
import android.provider.Settings;

final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
