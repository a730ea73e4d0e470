/*
 * Plain Serializable bean of five values with getter and setter pairs that store and return each
 * one unchanged, with no checks. The int and long fields read 0 and the two strings read null when
 * never set, so readers must handle a missing remainingMinutesUrl or helpPage.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class TelConfigResInfo implements Serializable {

    private int showAd;
    private int hasHistory;
    /**
     * A long, unlike the two int fields above; this class does no conversion of it.
     */
    private long freeEndTime;
    private String remainingMinutesUrl;
    private String helpPage;

    public int getShowAd() {
        return showAd;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }

    public int getHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(int hasHistory) {
        this.hasHistory = hasHistory;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public void setFreeEndTime(long freeEndTime) {
        this.freeEndTime = freeEndTime;
    }

    public String getRemainingMinutesUrl() {
        return remainingMinutesUrl;
    }

    public void setRemainingMinutesUrl(String remainingMinutesUrl) {
        this.remainingMinutesUrl = remainingMinutesUrl;
    }

    public String getHelpPage() {
        return helpPage;
    }

    public void setHelpPage(String helpPage) {
        this.helpPage = helpPage;
    }
}
