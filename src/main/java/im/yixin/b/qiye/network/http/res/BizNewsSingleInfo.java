/*
 * Holds four strings, title, desc, img and mobileUrl, in a Serializable bean, with getters
 * returning them unchanged. Each is null until set and kept exactly as passed; nothing here checks
 * their content.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class BizNewsSingleInfo implements Serializable {

    private String title;
    private String desc;
    private String img;
    private String mobileUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }
}
