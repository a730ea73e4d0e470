/*
 * Posts a ValidCodeReqInfo as JSON and decodes the answer into NoResInfo through the helpers
 * inherited from FNHttpsTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.ValidCodeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class ValidCodeTrans extends FNHttpsTrans{

    public ValidCodeTrans(ValidCodeReqInfo data){
        super(2000, 2006);
        // Set here so the transaction is ready to encode immediately after construction.
        super.setReqData(data);
    }

    @Override
    public Object encode(){
        return FNHttpsParser.buildObjToJson(super.getReqData());
    }

    @Override
    public Object decode(String response) throws AuthException{
        // The same NoResInfo target is used by the password checks and the web login confirmation.
        return super.buildJsonToContactObj(response, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd(){
        return FNHttpsPolicy.CMD.VALID_CODE;
    }
}
