/*
 * Serializable bean holding a workflow message's type, title, link and list of FlowDetailItem
 * rows, with getters and setters and no other logic. Unset fields keep their defaults of 0 and
 * null, so detail can be null when the data has no list.
 */
package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;
import java.util.List;

/**
 * 工作流消息的内容（fastjson 从消息 data 读出）；type 2 显示明细
 */
public class WorkFlowModel implements Serializable {
    private int type;
    private String title;
    private String link;
    private List<FlowDetailItem> detail;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public List<FlowDetailItem> getDetail() {
        return detail;
    }

    public void setDetail(List<FlowDetailItem> detail) {
        this.detail = detail;
    }
}
