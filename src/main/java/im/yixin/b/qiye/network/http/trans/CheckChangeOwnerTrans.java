/*
 * Runs the check made before transferring group ownership. The constructor stores a
 * CheckChangeOwnerReqInfo and encode serializes it to JSON. decode parses the answer into
 * CheckChangeOwnerResInfo with the NoCheck base parser, and getCmd returns CHECK_CHANGE_OWNER.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CheckChangeOwnerReqInfo;
import im.yixin.b.qiye.network.http.res.CheckChangeOwnerResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * "检查是否可以转让群主"的协议收发类
 */
public class CheckChangeOwnerTrans extends FNHttpsTrans {
    public CheckChangeOwnerTrans(CheckChangeOwnerReqInfo req) {
        super(2000, 2018);
        this.setReqData(req);
    }
    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(this.getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        // Like the other group and admin checks in this package, this uses the NoCheck parse
        // rather than buildJsonToContactObj.
        return buildJsonToContactObjNoCheck(result, CheckChangeOwnerResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CHECK_CHANGE_OWNER;
    }
}
