/*
 * Holds a list of SessionTopInfo entries; that type lives in the request package, so requests and
 * replies share it.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import java.io.Serializable;
import java.util.List;

public class GetSessionTopListResInfo implements Serializable {

    private List<SessionTopInfo> result;

    public List<SessionTopInfo> getResult() {
        return result;
    }

    public void setResult(List<SessionTopInfo> result) {
        this.result = result;
    }
}
