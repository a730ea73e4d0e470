/*
 * Holds a content string, an ArrayList of Long topics and an int draftId in a Serializable bean.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.ArrayList;

public class TSPutFeedReqInfo implements Serializable {

    private String content;
    private ArrayList<Long> topics;
    private int draftId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Gives back the stored ArrayList itself, not a copy, so edits through the returned list
     * change this object.
     */
    public ArrayList<Long> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Long> topics) {
        this.topics = topics;
    }

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }
}
