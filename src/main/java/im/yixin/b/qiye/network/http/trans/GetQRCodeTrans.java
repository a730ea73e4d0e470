/*
 * Requests a QR code. The constructor stores a GetQRCodeReqInfo, encode serializes it to JSON, and
 * decode parses the reply into GetQRCodeResInfo, all under the GET_QR_CODE command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.res.GetQRCodeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetQRCodeTrans extends FNHttpsTrans {

    public GetQRCodeTrans(final GetQRCodeReqInfo reqInfo) {
        super(2000, 2021);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // Relies on the inherited buildJsonToContactObj with the response class. That call is the
        // only thing in decode that can raise the declared AuthException.
        return buildJsonToContactObj(json,GetQRCodeResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GET_QR_CODE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
