package im.yixin.b.qiye.module.clouddisk.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

/**
 * Turns cloud-disk answers into result objects.
 * <p>
 * The transforms' answers come in the app server's envelope {"code", "msg", "result"}. They set
 * the transaction's code, message and data and return the data. For the cloud-disk commands
 * (buildJsonToObj) a failed answer carries the cloud-disk error object ({"error", "message",
 * ...}) as its result; that object becomes the transaction's message, which BaseHttpTask reads as
 * a ServerException. For app-server commands (buildFNJsonToObj) the message is the envelope's msg.
 * <p>
 * The form-post requests get the cloud-disk object itself; buildJsonToObj(String, Class, String)
 * reads it.
 */
public class ResponseParser {

    public static <T> Object buildJsonToObj(HttpTrans trans, String json, Class<T> cls, String primary) {
        BaseResult res = FNHttpsParser.buildJsonToObj(json, cls, primary);
        String msg = res.getMsg();
        if (res.getCode() != AppHttpResCode.SUCCESS) {
            try {
                Object result = ((JSONObject) JSON.parse(json)).get("result");
                if (result instanceof JSONObject) {
                    msg = result.toString();
                }
            } catch (Exception e) {
                L.e("ResponseParser", "unreadable answer: " + e);
            }
        }
        trans.setResCode(res.getCode());
        trans.setResMsg(msg);
        trans.setResData((Serializable) res.getBody());
        return res.getBody();
    }

    public static <T> Object buildFNJsonToObj(HttpTrans trans, String json, Class<T> cls, String primary) {
        BaseResult res = FNHttpsParser.buildJsonToObj(json, cls, primary);
        trans.setResCode(res.getCode());
        trans.setResMsg(res.getMsg());
        trans.setResData((Serializable) res.getBody());
        return res.getBody();
    }

    /**
     * Reads a cloud-disk object; with primary given, the content is taken as the value of that
     * field (for example a bare list as "fileList").
     */
    public static <T> T buildJsonToObj(String content, Class<T> cls, String primary) {
        String json = content;
        if (!TextUtils.isEmpty(primary)) {
            json = "{\"" + primary + "\":" + content + "}";
        }
        return JSON.parseObject(json, cls);
    }
}
