/*
 * Runs the check made before creating a group. encode serializes the stored
 * CheckCreateGroupReqInfo to JSON, and decode reads the reply into CheckCreateGroupResInfo with
 * the NoCheck base parser. getCmd returns CHECK_CREATE_GROUP.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CheckCreateGroupReqInfo;
import im.yixin.b.qiye.network.http.res.CheckCreateGroupResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * "创建群组前检测"的协议收发类
 */
public class CheckCreateGroupTrans extends FNHttpsTrans {
    public CheckCreateGroupTrans(CheckCreateGroupReqInfo req) {
        super(2000, 2017);
        this.setReqData(req);
    }
    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(this.getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        return buildJsonToContactObjNoCheck(result, CheckCreateGroupResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Null here means the request carries no extra property map.
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CHECK_CREATE_GROUP;
    }
}
