/*
 * Fetches the important notice. encode writes the stored GetImportantNoticeInfo as JSON, and
 * decode builds a BaseResult of GetImportantNoticeResInfo under the IMPORTANT_NOTICE command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetImportantNoticeInfo;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class GetImportantNoticeTrans extends FNHttpsTrans {
    /**
     * The request is kept on the base class so that encode can serialize it later. The two
     * integers go unchanged to FNHttpsTrans.
     */
    public GetImportantNoticeTrans(final GetImportantNoticeInfo reqInfo) {
        super(2000, 2048);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {//编码
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {//解码
        BaseResult<GetImportantNoticeResInfo> baseResult;
        // Uses the NoCheck parser variant instead of buildJsonToContactObj, and hands the
        // BaseResult back as it is.
        baseResult = buildJsonToContactObjNoCheck(json, GetImportantNoticeResInfo.class);

        return  baseResult;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.IMPORTANT_NOTICE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
