/*
 * Creates a user. encode serializes the CreateUserReqInfo stored by the constructor, and decode
 * parses the reply into CreateUserResInfo through the NoCheck base parser. getCmd returns
 * CREATE_USER.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.CreateUserReqInfo;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CreateUserTrans extends FNHttpsTrans {
    public CreateUserTrans(CreateUserReqInfo reqinfo) {
        super(2000, 2003);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        // The parsed CreateUserResInfo is returned as a plain Object, so callers have to cast it
        // to reach its fields.
        return buildJsonToContactObjNoCheck(result, CreateUserResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CREATE_USER;
    }

}
