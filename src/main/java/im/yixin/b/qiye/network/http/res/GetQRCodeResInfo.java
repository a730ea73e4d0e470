/*
 * Holds one String, codeUrl, stored and returned unchanged by its getter and setter.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetQRCodeResInfo implements Serializable {

    private String codeUrl;

    public String getCodeUrl() {
        return codeUrl;
    }

    public void setCodeUrl(String codeUrl) {
        this.codeUrl = codeUrl;
    }
}
