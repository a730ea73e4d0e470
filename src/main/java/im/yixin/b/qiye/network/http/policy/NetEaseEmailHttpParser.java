/*
 * Parses a mail-service JSON response into a BaseResult, following
 * FNHttpsParser.buildJsonToObjNoCheck. The string code is turned into a numeric code and message
 * through NetEaseHttpResCode, and the payload is read from var instead of result. Failures are
 * logged and reported as code -1 rather than thrown.
 */
package im.yixin.b.qiye.network.http.policy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.network.http.code.NetEaseHttpResCode;

public class NetEaseEmailHttpParser {


    /**
     * 返回结果解析，不校验code
     */
    public static <T> BaseResult buildJsonToObjNoCheck(String json, Class<T> cls, String fieldName) {
        BaseResult baseResult = new BaseResult();
        try {
            // Preset so that failures before the code is read, including in cls.newInstance,
            // report -1.
            baseResult.setCode(-1);
            baseResult.setBody(cls.newInstance());
            JSONObject jsonObj = (JSONObject) JSON.parse(json);
            NetEaseHttpResCode resCodeObject = new NetEaseHttpResCode(jsonObj.getString("code"));
            baseResult.setCode(resCodeObject.getCode());
            baseResult.setMsg(resCodeObject.getMsg());
            //var不为空
            Object resultObj = jsonObj.get("var");
            // var is parsed whatever the code, so an error response can still fill the body.
            if (resultObj != null) {
                String resultJson = resultObj.toString();
                if (!TextUtils.isEmpty(fieldName)) {
                    // Unlike FNHttpsParser, var is wrapped as a JSON string: fieldName "sid" with
                    // var abc gives {"sid":"abc"}.
                    resultJson = "{\"" + fieldName + "\":\"" + resultObj.toString() + "\"}";
                }
                baseResult.setBody(JSON.parseObject(resultJson, cls));
            }
        } catch (Exception e) {
            LogUtil.logBase("NetEaseEmailHttpParser::buildJsonToObject error!==" + e.getMessage());
            baseResult.setCode(-1);
        } finally {
            return baseResult;
        }
    }
}
