/*
 * Sends a ValidateJsReqInfo as JSON and, instead of mapping the reply onto a result class, decodes
 * it through the base class into a string.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.ValidateJsReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class ValidateJsTrans extends FNHttpsTrans {
    public ValidateJsTrans(ValidateJsReqInfo data) {
        super(2000, 2030);
        // Stored so encode can serialize it without arguments.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException {
        // buildJsonToString is used here, unlike the object-mapping helper of the sibling
        // transactions.
        return super.buildJsonToString(response);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.VALIDATE_JS;
    }
}
