/*
 * Sends a CDDownloadTeamFileReqInfo as JSON and produces no parsed result, because decode returns
 * null whatever the server sends. Unlike the other classes here, getCmd returns a plain number
 * rather than an FNHttpsPolicy constant.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CDDownloadTeamFileReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class CDDownloadTeamFileTrans extends FNHttpsTrans {
    public CDDownloadTeamFileTrans(CDDownloadTeamFileReqInfo reqinfo) {
        super(2000, 2113);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws AuthException {
        return null; //不需要返回
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return 570;
    }
}
