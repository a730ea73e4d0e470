/*
 * Converts request objects to JSON and unpacks the server's code, msg and result envelope into a
 * BaseResult. Both parsers first store a default instance of cls as the body, then read code and
 * msg, then parse result into cls. The result can be wrapped under fieldName so that a bare array
 * or value fills one field. Failures are logged and reported as code -1 rather than thrown,
 * because the finally block returns unconditionally.
 */
package im.yixin.b.qiye.network.http.policy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.network.http.res.NoResInfo;

import java.io.Serializable;

public class FNHttpsParser {

    /**
     * 对象转换为json字符串
     */
    public static String buildObjToJson(Serializable obj) {
        // Returns null when serialization yields null or throws, and "{}" when it yields an empty
        // string.
        String json = null;
        try {
            Object jsonObj = JSON.toJSON(obj);
            if (jsonObj == null) {
                return null;
            }
            json = jsonObj.toString();
            if (TextUtils.isEmpty(json)) {
                json = FNHttpsPolicy.emptyJson;
            }
        } catch (Exception e) {
            LogUtil.logBase("fnhttpparser::buildJsonToObject error!==" + e.getMessage());
        } finally {
            return json;
        }
    }

    /**
     * 返回结果解析
     */
    public static <T> BaseResult buildJsonToObj(String json, Class<T> cls, String fieldName) {
        BaseResult baseResult = new BaseResult();
        try {
            // This default stays as the body whenever parsing stops early. The body is null only
            // if cls cannot be instantiated.
            baseResult.setBody(cls.newInstance());
            // Top-level JSON that is not an object fails this cast and ends with code -1.
            JSONObject jsonObj = (JSONObject) JSON.parse(json);
            baseResult.setCode(jsonObj.getInteger("code"));
            baseResult.setMsg(jsonObj.getString("msg"));
            //result不为空且返回code 200
            Object resultObj = jsonObj.get("result");
            if (baseResult.getCode() == 200 && resultObj != null) {
                String resultJson = resultObj.toString();
                if (!TextUtils.isEmpty(fieldName)) {
                    // Wraps the raw result under fieldName: fieldName "list" with result [1,2] gives
                    // {"list":[1,2]}.
                    resultJson = "{\"" + fieldName + "\":" + resultObj.toString() + "}";
                }
                // For NoResInfo the result is not parsed and the default instance remains the
                // body.
                if (cls != NoResInfo.class) {
                    baseResult.setBody(JSON.parseObject(resultJson, cls));
                }
                baseResult.setCode(200);
            }
        } catch (Exception e) {
            LogUtil.logBase("fnhttpsparser::buildJsonToObject error!==" + e.getMessage());
            // msg may already hold the server's text when a later step fails.
            baseResult.setCode(-1);
        } finally {
            return baseResult;
        }
    }

    /**
     * 返回结果解析，不校验code
     */
    public static <T> BaseResult buildJsonToObjNoCheck(String json, Class<T> cls, String fieldName) {
        BaseResult baseResult = new BaseResult();
        try {
            // Preset so that a failure before code is read, including in cls.newInstance, still
            // reports -1.
            baseResult.setCode(-1);
            baseResult.setBody(cls.newInstance());
            JSONObject jsonObj = (JSONObject) JSON.parse(json);
            baseResult.setCode(jsonObj.getInteger("code"));
            baseResult.setMsg(jsonObj.getString("msg"));
            //result不为空
            Object resultObj = jsonObj.get("result");
            // Unlike buildJsonToObj, result is parsed for any code and even when cls is NoResInfo.
            if (resultObj != null) {
                String resultJson = resultObj.toString();
                if (!TextUtils.isEmpty(fieldName)) {
                    resultJson = "{\"" + fieldName + "\":" + resultObj.toString() + "}";
                }
                baseResult.setBody(JSON.parseObject(resultJson, cls));
            }
        } catch (Exception e) {
            LogUtil.logBase("fnhttpsparser::buildJsonToObject error!==" + e.getMessage());
            baseResult.setCode(-1);
        } finally {
            return baseResult;
        }
    }

}
