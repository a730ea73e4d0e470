/*
 * Request body for an upgrade check: the int device type, the user's long uid, a long version code
 * and a forceCheck flag. All four are primitives, so unset fields are sent as 0 or false.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetUpgradeReqInfo implements Serializable {

    private int deviceType;
    private long uid;
    private long versionCode;
    private boolean forceCheck;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForceCheck() {
        return forceCheck;
    }

    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }
}
