/*
 * Captures the device model, maker, OS version, API level and device id when the object is built,
 * and exposes them through getters only.
 */
package im.yixin.b.qiye.model.common;

import android.os.Build;

import im.yixin.b.qiye.common.util.DeviceUtils;

/**
 * The device a feedback is sent from; fastjson writes it through the getters.
 */
public class DeviceInfo {

    private final String model = DeviceUtils.getModel();
    private final String manufacturer = Build.MANUFACTURER;
    private final String os = DeviceUtils.getOsVersion();
    private final int sdkInt = Build.VERSION.SDK_INT;
    /**
     * Read at construction; a later change to DeviceUtils.uuid does not reach an existing object.
     */
    private final String deviceId = DeviceUtils.uuid;

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOs() {
        return os;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
