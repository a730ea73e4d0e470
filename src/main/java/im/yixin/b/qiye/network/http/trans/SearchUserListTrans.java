/*
 * Sends the SEARCH_NAME command. The SearchUserListReqInfo is serialized to JSON by encode(), and
 * decode() parses the reply into a SearchUserListResInfo using the three-argument parse helper.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.SearchUserListReqInfo;
import im.yixin.b.qiye.network.http.res.SearchUserListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SearchUserListTrans extends FNHttpsTrans {

    public SearchUserListTrans(SearchUserListReqInfo searchUserListReqInfo) {
        super(2000, 2076);
        setReqData(searchUserListReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // The extra string "list" is the helper's third argument. SetFrequentUserTrans passes
        // "items" and SetBusyTrans passes null to the same overload.
        return buildJsonToContactObj(json, SearchUserListResInfo.class, "list");
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.SEARCH_NAME;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}
