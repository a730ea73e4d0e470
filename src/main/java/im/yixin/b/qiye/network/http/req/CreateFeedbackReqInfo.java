/*
 * Request body for a feedback entry: the content and picture, an int type, the client, OS and
 * version strings, an extension string and a log URL. Every field is a plain property with a
 * getter and setter. Nothing here validates or fills them, so unset strings stay null and feedType
 * stays 0.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CreateFeedbackReqInfo implements Serializable {

    private String feedContent;
    private String feedPic;
    /**
     * This is a primitive int, so a report whose type is never set is sent as 0.
     */
    private int feedType;
    private String feedClient;
    private String feedOS;
    private String feedVersion;
    /**
     * This is a single string, so the caller must encode any structured extra data into it.
     */
    private String feedExtends;
    private String logUrl;

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public String getFeedPic() {
        return feedPic;
    }

    public void setFeedPic(String feedPic) {
        this.feedPic = feedPic;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getFeedClient() {
        return feedClient;
    }

    public void setFeedClient(String feedClient) {
        this.feedClient = feedClient;
    }

    public String getFeedOS() {
        return feedOS;
    }

    public void setFeedOS(String feedOS) {
        this.feedOS = feedOS;
    }

    public String getFeedVersion() {
        return feedVersion;
    }

    public void setFeedVersion(String feedVersion) {
        this.feedVersion = feedVersion;
    }

    public String getFeedExtends() {
        return feedExtends;
    }

    public void setFeedExtends(String feedExtends) {
        this.feedExtends = feedExtends;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }
}
