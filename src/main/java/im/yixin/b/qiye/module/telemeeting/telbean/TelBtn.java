package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

/**
 * A button of a meeting push message: the page it opens.
 */
public class TelBtn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
