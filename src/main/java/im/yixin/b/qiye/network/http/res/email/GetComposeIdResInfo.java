/*
 * Holds one composeId string behind a getter and setter; it stays null until set.
 */
package im.yixin.b.qiye.network.http.res.email;

import java.io.Serializable;

public class GetComposeIdResInfo implements Serializable {

    private String composeId;

    public String getComposeId() {
        return composeId;
    }

    public void setComposeId(String composeId) {
        this.composeId = composeId;
    }
}
