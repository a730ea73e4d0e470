/*
 * Holds one List of ItemInfo, infos; getInfos returns the stored list itself, not a copy.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class BizNewsMultiInfo implements Serializable {

    private List<ItemInfo> infos;

    public List<ItemInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<ItemInfo> infos) {
        this.infos = infos;
    }
}
