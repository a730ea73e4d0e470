/*
 * Sends a WebConfirmLoginReqInfo as JSON and decodes the server's answer into NoResInfo using the
 * helpers inherited from FNHttpsTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.WebConfirmLoginReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class WebConfirmLoginTrans extends FNHttpsTrans{
    public WebConfirmLoginTrans(WebConfirmLoginReqInfo data){
        super(2000, 2028);
        // Encode reads this back through getReqData, so it must be set at construction.
        super.setReqData(data);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // The parameter is named json here but is the same raw response string the other decode
        // methods receive.
        return super.buildJsonToContactObj(json, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd(){
        return FNHttpsPolicy.CMD.WEB_CONFIRM_LOGIN;
    }
}
