/*
 * Fetches the team feed list and reorders it after parsing: decode first lets the base parser fill
 * TSGetFeedListResInfo from the "feeds" key, then setTopData re-reads the raw JSON for a "top"
 * entry and moves it, and possibly the current user's feed, to the front. decode hands back the
 * raw response string, so callers reach the reordered list through getResData.
 */
package im.yixin.b.qiye.network.http.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimKit;

import java.util.HashMap;
import java.util.List;

public class TSGetFeedListTrans extends FNHttpsTrans {

    private static final String KEY_TOP = "top";

    public TSGetFeedListTrans(TSGetFeedListReqInfo reqData) {
        super(2000, 2032);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String resData) throws AuthException {
        // Must run before setTopData, which casts the parsed result held by the base class and
        // edits its feed list in place.
        buildJsonToContactObj(resData, TSGetFeedListResInfo.class,"feeds");
        setTopData(resData);
        return resData;
    }

    // Puts the pinned feed at the head of the list; on a post refresh the user's own feed goes first.
    protected void setTopData(String data){
        try {
            TSGetFeedListResInfo fns = (TSGetFeedListResInfo) this.getResData();
            JSONObject json = (JSONObject) JSON.parse(data);
            boolean postRefresh = false;
            if (getReqData() instanceof TSGetFeedListReqInfo) {
                TSGetFeedListReqInfo r = (TSGetFeedListReqInfo) getReqData();
                // postRefresh stays false unless the request is a TSGetFeedListReqInfo with its
                // flag set.
                postRefresh = r.getPostRefresh();
            }
            if (json.containsKey(KEY_TOP) && fns.getFeeds() != null) {
                TSFeed topFeed = JSON.parseObject(json.getString(KEY_TOP), TSFeed.class);

                topFeed.isTop = true;
                TSFeed myFeed = null;
                List<TSFeed> feeds = fns.getFeeds();
                int size = feeds.size();

                // The scan stops at the pinned feed's old position, so the user's own feed is only
                // found at or before it; e.g. feeds [A(mine), B, T] with top T gives [T, A, B], or
                // [A, T, B] on a post refresh.
                for (int i = 0; i < size; i ++){
                    if (myFeed == null && TeamsnsUtil.equals(feeds.get(i).getUid(), NimKit.getAccount())) {
                        myFeed = feeds.get(i);
                    }
                    if (feeds.get(i).getId().longValue() == topFeed.getId().longValue()) {
                        feeds.remove(i);
                        break;
                    }
                }

                feeds.add(0, topFeed);

                if (postRefresh && myFeed != null) {
                    feeds.remove(myFeed);
                    feeds.add(0, myFeed);
                }


            }
        } catch (JSONException e) {
            // A malformed "top" value or a missing result or id ends up here; the error is printed
            // and the list keeps whatever order it had reached.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.TS_GET_FEEDLIST;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
