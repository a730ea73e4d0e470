/*
 * Runs the check made before members are added to a group. encode serializes the stored
 * CheckAddMemberToGroupReqInfo, and decode parses the reply into CheckAddMemberToGroupResInfo with
 * the NoCheck base parser. getCmd returns CHECK_ADD_MEMBER_TO_GROUP.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CheckAddMemberToGroupReqInfo;
import im.yixin.b.qiye.network.http.res.CheckAddMemberToGroupResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * "添加成员前检测"的协议收发类
 */
public class CheckAddMemberToGroupTrans extends FNHttpsTrans {
    public CheckAddMemberToGroupTrans(CheckAddMemberToGroupReqInfo req) {
        super(2000, 2019);
        this.setReqData(req);
    }
    @Override
    public Object encode() {
        // Reads the request through getReqData, the value the constructor stored; encode adds
        // nothing else to the JSON.
        return FNHttpsParser.buildObjToJson(this.getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        return buildJsonToContactObjNoCheck(result, CheckAddMemberToGroupResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CHECK_ADD_MEMBER_TO_GROUP;
    }
}
