/*
 * Keeps a fastjson JSONObject as given rather than a typed model, so callers read its keys
 * themselves.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

public class TSPutSmileResInfo implements Serializable {

    private JSONObject smile;

    public JSONObject getSmile() {
        return smile;
    }

    public void setSmile(JSONObject smile) {
        this.smile = smile;
    }
}
