/*
 * Holds one String list, allBind, with a getter returning the stored reference or null.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class InlineGetBindInfoResInfo implements Serializable {

    private List<String> allBind;

    public List<String> getAllBind() {
        return allBind;
    }

    public void setAllBind(List<String> allBind) {
        this.allBind = allBind;
    }
}
