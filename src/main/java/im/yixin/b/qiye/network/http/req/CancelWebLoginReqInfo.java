/*
 * Request body for cancelling a web login: a mac value and the QR code type, both kept as strings
 * with plain accessors.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CancelWebLoginReqInfo implements Serializable {

    private String mac;
    private String qrcodeType;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getQrcodeType() {
        return qrcodeType;
    }

    public void setQrcodeType(String qrcodeType) {
        this.qrcodeType = qrcodeType;
    }
}
