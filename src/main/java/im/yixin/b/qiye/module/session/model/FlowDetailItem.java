/*
 * Serializable pair of strings for one line of a detail list; both are stored as given and may be
 * null.
 */
package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;

/**
 * 工作流明细的一行：名称与值
 */
public class FlowDetailItem implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
