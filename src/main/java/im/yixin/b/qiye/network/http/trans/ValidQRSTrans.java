/*
 * Extends FNSignGetHttpsTrans rather than FNHttpsTrans, sends no request data, parses the reply
 * into NoResInfo and holds a login type that callers can set and read.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNSignGetHttpsTrans;

import java.util.HashMap;

public class ValidQRSTrans extends FNSignGetHttpsTrans {

    public ValidQRSTrans(){
        // No request object is stored, and encode returns null accordingly.
        super(1000, 1002);
    }

    private int loginType;

    @Override
    public Object encode() {
        return null;
    }

    @Override
    public Object decode(String response) throws AuthException {
        return super.buildJsonToContactObj(response, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        // Taken from FNHttpsPolicy.SCMD, not the CMD set used by the other transactions here.
        return FNHttpsPolicy.SCMD.VALID_QR;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
