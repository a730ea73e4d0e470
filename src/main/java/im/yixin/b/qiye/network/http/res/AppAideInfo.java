/*
 * Holds appId, headTitle, title, content, img and mobileUrl strings, a List of String form, and
 * two ints w and h, in a Serializable bean. The getters return stored values directly, and no
 * field depends on another.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class AppAideInfo implements Serializable {

    private String appId;
    private String headTitle;
    private String title;
    private String content;
    /**
     * form is kept as the caller's own list; getForm returns that same reference, so edits through
     * either side are shared.
     */
    private List<String> form;
    private String img;
    /**
     * w and h are primitive ints, so unset they read 0 rather than null.
     */
    private int w;
    private int h;
    private String mobileUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getForm() {
        return form;
    }

    public void setForm(List<String> form) {
        this.form = form;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }
}
