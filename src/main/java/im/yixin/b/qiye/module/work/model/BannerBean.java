package im.yixin.b.qiye.module.work.model;

/**
 * A banner on the work tab: its image url and the page a tap opens.
 */
public class BannerBean {

    private String url;
    private String link;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
