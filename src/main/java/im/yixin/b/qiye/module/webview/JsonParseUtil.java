/*
 * Reads single typed values out of JSON object text, returning fallbacks instead of throwing. Each
 * getter parses src afresh through parseJsonObject, which logs and returns null on malformed
 * input. Each getter returns its default for empty src or a failed parse. JsonKey collects shared
 * key names, and JsResponseType holds numeric status codes.
 */
package im.yixin.b.qiye.module.webview;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.log.LogUtil;

public class JsonParseUtil {

    public interface JsonKey {
        String CODE = "code";

        String MESSAGE = "message";

        String DATA = "data";

        String SIZE = "size";

        String UID = "uid";

        String KEY = "key";

        String ID = "id";

        String FRIDEID = "frideId";

        String URL = "url";

        String TITLE = "title";

        String TIP = "tip";

        String COLOR = "color";
    }

    /**
     * Each constant has a fixed code exposed through getCode: SUCCESS is 200, and every failure
     * code lies between 400 and 500.
     */
    public enum JsResponseType {

        /**
         * 成功
         **/
        SUCCESS(200),

        /**
         * 失败
         **/
        FAILURE(400),

        /**
         * 参数不正确
         **/
        PARAMERROR(402),

        /**
         * 未找到对应方法
         **/
        NOMETHOD(404),
        /**
         * 没有权限
         */
        NOPERMISSION(403),

        /**
         * 缺少硬件设备或者硬件设备不可用
         */
        DEVICE_PERMISSION(405),

        /**
         * 未安装支付宝
         */
        NOALIPAY(500);

        private int code;

        JsResponseType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    public static final String TAG = "JsonParserUtl";

    /**
     * @param src 源数据
     * @param key 字段
     * @return 若为空，则返回""
     */
    public static String getStringFromJsonByKey(String src, String key) {
        return getStringFromJsonByKey(src, key, "");
    }

    /**
     * @return 若为空，则返回defaultVal
     */
    public static String getStringFromJsonByKey(String src, String key, String defaultVal) {
        if (TextUtils.isEmpty(src)) {
            return defaultVal;
        }

        JSONObject jsonObject = parseJsonObject(src);
        if (jsonObject == null) {
            return defaultVal;
        }
        // fastjson's getString returns the text form of any value type, so a number 5 comes back
        // as "5". A missing key or an empty string falls back to defaultVal.
        String value = jsonObject.getString(key);
        if (TextUtils.isEmpty(value)) {
            return defaultVal;
        } else {
            return value;
        }
    }

    /**
     * @return 若为空，则返回0
     */
    public static final int getIntFromJsonByKey(String src, String key) {
        return getIntFromJsonByKey(src, key, 0);
    }

    /**
     * A missing key does not reach defaultVal: getIntValue returns 0 for it. defaultVal covers
     * only empty or unparsable src and values that cannot convert, such as "abc".
     */
    public static final int getIntFromJsonByKey(String src, String key, int defaultVal) {
        if (TextUtils.isEmpty(src)) {
            return defaultVal;
        }

        JSONObject jsonObject = parseJsonObject(src);
        if (jsonObject == null) {
            return defaultVal;
        }

        try {
            return jsonObject.getIntValue(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * @return 若为空，则返回0
     */
    public static final long getLongFromJsonByKey(String src, String key) {
        return getLongFromJsonByKey(src, key, 0);
    }

    /**
     * Follows the same rules as getIntFromJsonByKey: a missing key yields 0 from getLongValue, not
     * defaultVal.
     */
    public static final long getLongFromJsonByKey(String src, String key, long defaultVal) {
        if (TextUtils.isEmpty(src)) {
            return defaultVal;
        }

        JSONObject jsonObject = parseJsonObject(src);
        if (jsonObject == null) {
            return defaultVal;
        }

        try {
            return jsonObject.getLongValue(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * A missing key yields false from getBooleanValue, not defaultVal.
     */
    public static final boolean getBooleanFromJsonByKey(String src, String key,
            boolean defaultVal) {
        if (TextUtils.isEmpty(src)) {
            return defaultVal;
        }

        JSONObject jsonObject = parseJsonObject(src);
        if (jsonObject == null) {
            return defaultVal;
        }

        try {
            return jsonObject.getBooleanValue(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * 取Json中的值，可以是上面的任何类型
     */
    public static <T> Object getValueFromJsonByKey(String src, String key, T defaultVal) {
        if (TextUtils.isEmpty(src)) {
            return defaultVal;
        }

        JSONObject jsonObject = parseJsonObject(src);
        if (jsonObject == null) {
            return defaultVal;
        }

        if (defaultVal == null) {
            return jsonObject.get(key);
        } else {
            Object obj = jsonObject.getObject(key, defaultVal.getClass());
            if (obj == null) {
                return defaultVal;
            } else {
                return obj;
            }
        }
    }

    /**
     * 获取json Arr
     */
    public static JSONArray getArrayFromJsonByKey(String src, String key) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        JSONObject jsonObject = parseJsonObject(src);
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.getJSONArray(key);
    }

    /**
     * Any parse exception is logged at verbose level together with the full source text and turned
     * into null.
     */
    public static JSONObject parseJsonObject(String src) {
        try {
            return JSONObject.parseObject(src);
        } catch (Exception e) {
            LogUtil.logVerbose(TAG, "parseJsonObject error + params=" + src);
        }
        return null;
    }
}
