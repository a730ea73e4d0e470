/*
 * Serializable bean for a work-report message: a title, a list of form lines, a remark, a mobile
 * URL and an app id. It only stores and returns values, so any of them is null when the data lacks
 * it, and callers must check before use.
 */
package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;
import java.util.List;

/**
 * 工作汇报消息的内容（fastjson 从消息 data 读出）
 */
public class WorkLogModel implements Serializable {
    private String title;
    private List<String> form;
    private String remark;
    private String mobileUrl;
    private String appId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getForm() {
        return form;
    }

    public void setForm(List<String> form) {
        this.form = form;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
