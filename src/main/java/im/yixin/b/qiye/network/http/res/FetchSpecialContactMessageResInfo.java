/*
 * Carries a single String, data, passed through as is with no parsing here.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class FetchSpecialContactMessageResInfo implements Serializable {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
