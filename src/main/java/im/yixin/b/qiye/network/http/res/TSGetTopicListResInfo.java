/*
 * Keeps topics as a list of fastjson JSONObject values, so readers pick out keys themselves; no
 * model class is applied.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.List;

public class TSGetTopicListResInfo implements Serializable {

    private List<JSONObject> topics;

    public List<JSONObject> getTopics() {
        return topics;
    }

    public void setTopics(List<JSONObject> topics) {
        this.topics = topics;
    }
}
