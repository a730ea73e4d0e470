/*
 * Runs the check made before batch-setting administrators. encode serializes the stored
 * CheckAddAdminsReqInfo, decode parses the reply into CheckAddAdminsResInfo with the NoCheck base
 * parser, and getCmd returns CHECK_ADD_ADMINS.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CheckAddAdminsReqInfo;
import im.yixin.b.qiye.network.http.res.CheckAddAdminsResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * "检查是否可以批量设置管理员"的协议收发类
 */
public class CheckAddAdminsTrans extends FNHttpsTrans {
    public CheckAddAdminsTrans(CheckAddAdminsReqInfo req) {
        // The request data is set right after the superclass call so that encode can read it later
        // through getReqData.
        super(2000, 2020);
        this.setReqData(req);
    }
    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(this.getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        return buildJsonToContactObjNoCheck(result, CheckAddAdminsResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CHECK_ADD_ADMINS;
    }
}
