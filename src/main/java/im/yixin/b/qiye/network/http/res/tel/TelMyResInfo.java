/*
 * Serializable data holder with a getter and a setter for each of its five fields: two ints, one
 * long and two strings. It does no validation or conversion, so values that are not set stay 0 or
 * null.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;

public class TelMyResInfo implements Serializable {

    private static final long serialVersionUID = -3063758908736247011L;

    // 是否存在会议记录
    private int hasHistory;
    private int rm;
    private long nowId;
    private String helpPage;
    private String remainingMinutesUrl;

    /**
     * Returns the raw int. Nothing here maps it to a boolean, so each caller decides which values
     * count as true.
     */
    public int getHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(final int hasHistory) {
        this.hasHistory = hasHistory;
    }

    public int getRm() {
        return rm;
    }

    public void setRm(final int rm) {
        this.rm = rm;
    }

    public long getNowId() {
        return nowId;
    }

    public void setNowId(final long nowId) {
        this.nowId = nowId;
    }

    public String getHelpPage() {
        return helpPage;
    }

    public void setHelpPage(final String helpPage) {
        this.helpPage = helpPage;
    }

    public String getRemainingMinutesUrl() {
        return remainingMinutesUrl;
    }

    public void setRemainingMinutesUrl(final String remainingMinutesUrl) {
        this.remainingMinutesUrl = remainingMinutesUrl;
    }
}
