/*
 * Carries an UnBindEmailReqInfo as JSON and decodes the reply into BindEmailResInfo rather than an
 * unbind-specific type.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.UnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.res.BindEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UnBindEmailTrans extends FNHttpsTrans {
    public UnBindEmailTrans(UnBindEmailReqInfo data) {
        super(2000, 2051);
        // Setting the data in the constructor is what lets encode be called without arguments
        // later.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // Any AuthException raised by the base parsing helper is passed on unchanged.
        return super.buildJsonToContactObj(response, BindEmailResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.MAIL_UNBIND;
    }
}
