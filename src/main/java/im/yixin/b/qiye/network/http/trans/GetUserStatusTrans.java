/*
 * Fetches the status of several users with its own fastjson array parser. decode rejects empty
 * input, runs buildJsonArrayToObj, and copies the code, message and list onto the transaction.
 * Parse failures inside that helper come back as code -1 rather than as exceptions.
 */
package im.yixin.b.qiye.network.http.trans;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetUserStatusReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetUserStatusTrans extends FNHttpsTrans {

    public GetUserStatusTrans(final GetUserStatusReqInfo reqInfo) {
        super(2000, 2013);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String json) throws AuthException {
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser. The caller
        // gets an AuthException instead.
        if (TextUtils.isEmpty(json)) {
            throw new AuthException("result is null");
        }
        BaseResult<List<GetUserStatusResInfo>> baseResult = buildJsonArrayToObj(json);
        // The decoded values are stored through the base setters. decode itself returns the raw
        // JSON string, not the BaseResult.
        setResCode(baseResult.getCode());
        setResMsg(baseResult.getMsg());
        setResData((Serializable) baseResult.getBody());
        return json;
    }

    public static BaseResult<List<GetUserStatusResInfo>> buildJsonArrayToObj(String json) {
        BaseResult<List<GetUserStatusResInfo>> baseResult = new BaseResult<>();
        try {
            // An empty list is set first. A non-200 code, a missing "result" field, or an
            // exception therefore leaves an empty list as the body.
            baseResult.setBody(new ArrayList<>());
            JSONObject o = (JSONObject) JSON.parse(json);
            baseResult.setCode(o.getInteger("code"));
            baseResult.setMsg(o.getString("msg"));
            Object body = o.get("result");
            // Example: {"code":200,"msg":"ok","result":[{…},{…}]} gives a two-item list with code
            // 200. {"code":500,"msg":"busy"} keeps code 500 and the empty list.
            if (baseResult.getCode() == 200 && body != null) {
                List<GetUserStatusResInfo> bodyList = JSONArray.parseArray(body.toString(),GetUserStatusResInfo.class);
                baseResult.setBody(bodyList);
                baseResult.setCode(200);
            }
        } catch (Exception e) {
            LogUtil.logBase("EnterGroupByQRTrans::buildJsonToObject error!==" + e.getMessage());
            // Any exception ends here with code -1, such as a top-level JSON array failing the
            // JSONObject cast. The message keeps whatever was set before the failure.
            baseResult.setCode(-1);
        } finally {
            // returning here also swallows any other Throwable
            return baseResult;
        }
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.GETUSER_STATUS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
