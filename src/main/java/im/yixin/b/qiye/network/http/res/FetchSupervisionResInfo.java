/*
 * Serializable supervision response that fastjson fills from JSON. It holds subordinate
 * supervision data, a list of count items and a list of supervision items. The fields are
 * package-private, so code in this package can read them without the accessors.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.b.qiye.module.work.model.SubSupervision;
import im.yixin.b.qiye.module.work.model.SupervisionCountItem;
import im.yixin.b.qiye.module.work.model.SupervisionItem;

import java.io.Serializable;
import java.util.List;

public class FetchSupervisionResInfo implements Serializable {


    /**
     * The JSONField names map the JSON key "subordinate" to subSupervision and "duban" to
     * supervisionItems; count keeps its own name, so renaming these Java fields leaves the wire
     * keys unchanged.
     */
    @JSONField(name = "subordinate")
    SubSupervision subSupervision;
    List<SupervisionCountItem> count;
    @JSONField(name = "duban")
    List<SupervisionItem> supervisionItems;

    public List<SupervisionItem> getSupervisionItems() {
        return supervisionItems;
    }

    public void setSupervisionItems(List<SupervisionItem> supervisionItems) {
        this.supervisionItems = supervisionItems;
    }

    public List<SupervisionCountItem> getCount() {
        return count;
    }

    public void setCount(List<SupervisionCountItem> count) {
        this.count = count;
    }

    public SubSupervision getSubSupervision() {
        return subSupervision;
    }

    public void setSubSupervision(SubSupervision subSupervision) {
        this.subSupervision = subSupervision;
    }
}
