package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * A shared web link: title, image, description and address. It travels as the JSON of a link
 * message and is stored as the content of a link favor.
 */
public class UrlShare implements Serializable {

    private static final long serialVersionUID = -2520405519431212867L;

    private String title;
    private String img;
    private String desc;
    private String url;

    public static UrlShare create(String title, String img, String desc, String url) {
        UrlShare share = new UrlShare();
        share.title = title;
        share.img = img;
        share.desc = desc;
        share.url = url;
        return share;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
