/*
 * Keeps a message's id, type, time and a free-form JSONObject, and turns them into a TSMessage on
 * demand.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import java.io.Serializable;

/**
 * One team-feed message as the server sends it. build() turns it into the app's TSMessage, which to() then hands out.
 */
public class TSMessageResInfo implements Serializable {

    private long id;
    private int type;
    private long time;
    private JSONObject object;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONObject getObject() {
        return object;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }

    /**
     * transient, so Java serialization leaves it out, and it is null again after deserializing
     * until build() runs once more.
     */
    private transient TSMessage message;

    public void build() {
        // fastjson turns this object into a JSONObject through its bean getters and maps that onto
        // TSMessage by property name; calling build again replaces the earlier TSMessage.
        message = JSON.toJavaObject((JSONObject) JSON.toJSON(this), TSMessage.class);
    }

    /**
     * Returns null until build() has been called.
     */
    public TSMessage to() {
        return message;
    }
}
