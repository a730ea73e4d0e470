/*
 * Holds a lastUpdateTime, three String arrays v, h and vc, and an int vctype. The arrays are
 * stored and returned as the same references, so a caller changing an element changes this object
 * too.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetVisiblePermissionResInfo implements Serializable {

    private long lastUpdateTime;
    private String[] v;
    private String[] h;
    /**
     * vctype stays 0 when unset; no code here ties its value to vc.
     */
    private int vctype;
    private String[] vc;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String[] getV() {
        return v;
    }

    public void setV(String[] v) {
        this.v = v;
    }

    public String[] getH() {
        return h;
    }

    public void setH(String[] h) {
        this.h = h;
    }

    public int getVctype() {
        return vctype;
    }

    public void setVctype(int vctype) {
        this.vctype = vctype;
    }

    public String[] getVc() {
        return vc;
    }

    public void setVc(String[] vc) {
        this.vc = vc;
    }
}
