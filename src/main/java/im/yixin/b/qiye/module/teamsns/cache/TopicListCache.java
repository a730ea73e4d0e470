package im.yixin.b.qiye.module.teamsns.cache;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The team feed's topics as the server last listed them.
 */
public class TopicListCache {

    private static final TopicListCache sInstance = new TopicListCache();

    private final List<JSONObject> topics = new ArrayList<JSONObject>();

    public static TopicListCache getInstance() {
        return sInstance;
    }

    private TopicListCache() {
    }

    public synchronized void updateCache(List<JSONObject> list) {
        topics.clear();
        if (list != null) {
            topics.addAll(list);
        }
    }
}
