/*
 * Holds a push listing changed supervision counts as SupervisionCountItem entries.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.b.qiye.module.work.model.SupervisionCountItem;

import java.io.Serializable;
import java.util.List;

/**
 * 工作流监督项状态变更
 *
 */
public class WorkFlowStatusChangeMsg implements Serializable {
    /**
     * The fastjson annotation maps the JSON key diff onto this field, so change is filled from
     * diff, and it stays null when nothing is assigned.
     */
    @JSONField(name = "diff")
    List<SupervisionCountItem> change;

    public List<SupervisionCountItem> getChange() {
        return change;
    }

    public void setChange(List<SupervisionCountItem> change) {
        this.change = change;
    }
}
