/*
 * Bridges a WebView page and native code with JSON-RPC 2.0 messages. The page sends a request
 * through a JS prompt whose text is FN_JSBRIDGE followed by Base64-encoded JSON. hijackJsPrompt
 * recognizes that prefix, call decodes the request and posts a JSMessage with what JSCall to the
 * registered Handler, and native code answers through onCallback with the same id. registerJsApi
 * must run before messages can reach the handler or the page; after destroy, every script call is
 * silently dropped. loadReady injects the bridge script from assets once a load reaches state 100.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.Base64Codec;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Description : JS-Native API
 */
public class JsApi {
    private static final String INIT_JS_NAME = "js/WebViewJsonRPC.js";
    private static final String PARSE_JS_NAME = "js/YXOO.js";
    private String initJS;
    public static final String FN_JSBRIDGE = "fnjsbridge://dispatch/";

    private boolean loaded;
    private WebView webView;
    private Handler handler;

    public interface MsgWhat {
        int JSCall = 0;
    }

    private JsApi() {
    }

    /**
     * Returns a fresh instance on every call, so each caller gets its own loaded flag, handler and
     * WebView.
     */
    public static JsApi getInstance() {
        return new JsApi();
    }

    public void registerJsApi(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void destroy() {
        this.handler = null;
        this.webView = null;
    }

    /**
     * Never intercepts a URL load.
     */
    public boolean hijackUrlLoading(String url) {
        return false;
    }

    /**
     * Returns true only when the prompt text carried the bridge prefix and was handled here.
     */
    public boolean hijackJsPrompt(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        boolean hit = message.startsWith(FN_JSBRIDGE);
        if (hit) {
            call(message);
        }
        return hit;
    }

    private void call(String url) {
        String urlData = url.substring(FN_JSBRIDGE.length());
        JSONObject object;
        try {
            // new String uses the platform default charset. Any decoding or parse failure leaves
            // object null and is treated as no request.
            String decode = new String(Base64Codec.decode(urlData));
            object = JSONObject.parseObject(decode);
        } catch (Exception e) {
            object = null;
        }
        if (object == null) {
            // The page is told the invocation finished even when the payload could not be read.
            callJS("window.jsonRPC.invokeFinish()");
            return;
        }
        String funcName = object.getString("method");
        String param = object.getString("params");
        String ver = object.getString("jsonrpc");

        // Only requests declaring jsonrpc "2.0" are forwarded; others are dropped but still
        // acknowledged below. A request without an id gets -1.
        if ("2.0".equals(ver)) {
            int id = object.containsKey("id") ? object.getIntValue("id") : -1;
            call(id, funcName, param);
        }

        callJS("window.jsonRPC.invokeFinish()");
    }

    private void call(int id, String funcName, String param) {
        // dispatch always returns false, so every request goes to the handler; with no handler
        // registered, the request is dropped.
        if (!dispatch(id, funcName, param)) {
            Message msg = Message.obtain();
            msg.what = MsgWhat.JSCall;
            msg.obj = new JSMessage(id, funcName, param);
            if (handler != null)
                handler.sendMessage(msg);
        }
    }

    /**
     * Wraps the result as {"jsonrpc":"2.0","id":id,"result":...} and passes it to
     * window.jsonRPC.onMessage, carrying back the id the request arrived with.
     */
    public void onCallback(JSONObject jo, int id) {
        JSONObject ret = new JSONObject();
        ret.put("jsonrpc", "2.0");
        ret.put("id", id);
        ret.put("result", jo);
        callJS("window.jsonRPC.onMessage(" + ret.toJSONString() + ")");
    }

    public void onCallback(JSONArray jo, int id) {
        JSONObject ret = new JSONObject();
        ret.put("jsonrpc", "2.0");
        ret.put("id", id);
        ret.put("result", jo);
        callJS("window.jsonRPC.onMessage(" + ret.toJSONString() + ")");
    }

    private boolean dispatch(int id, String method, String params) {
        return false;
    }

    public void loadReady(Context context, int state) {
        // The loaded flag makes injection happen once per completed load. Repeated reports of 100
        // do nothing, and any other state clears the flag, so the next 100 injects again. The
        // script text is read from assets once and cached, and is read again only if it came back
        // empty.
        if (state == 100 && !loaded) {
            loaded = true;
            if (TextUtils.isEmpty(initJS)) {
                initJS = loadInitJS(context);
            }
            callJS(initJS);
            callJS("window.jsonRPC.ready()");
        } else if (state != 100) {
            loaded = false;
        }
    }

    public void keyBack(int keycode) {
        JSONObject jo = new JSONObject();
        jo.put("keyCode", keycode);
        callJS("window.jsonRPC.keybordBack(" + jo.toString() + ")");
    }

    public void trigger2(String result) {
        // toJSONString on a String yields a quoted, escaped JS string literal, so text a"b arrives
        // as "a\"b"; a null result becomes the string "null".
        callJS("window.jsonRPC.nativeEvent.Trigger2(" + JSONObject.toJSONString(String.valueOf(result)) + ")");
    }

    public void trigger3(String result) {
        callJS("window.jsonRPC.nativeEvent.Trigger3(" + JSONObject.toJSONString(String.valueOf(result)) + ")");
    }

    public void getWebInfo(String jsonBody) {
        callJS("window.jsonRPC.getWebInfo(" + JSONObject.toJSONString(String.valueOf(jsonBody)) + ")");
    }

    public void parseWebInfo(String jsonBody) {
        callJS("window.jsonRPC.parseWebInfo(" + JSONObject.toJSONString(String.valueOf(jsonBody)) + ")");
    }

    public void parseWebInfoEx(String jsonBody) {
        callJS("window.jsonRPC.parseWebInfoEx(" + JSONObject.toJSONString(String.valueOf(jsonBody)) + ")");
    }

    private void getNetworkType(String data, int id) {
        JSONObject jsonObject = new JSONObject();
        String netWorkType = NetworkUtils2.getNetworkTypeName();
        jsonObject.put("network_type", netWorkType);
        onCallback(jsonObject, id);
    }

    private void callJS(String js) {
        if(webView != null) {
            // From KITKAT on, evaluateJavascript runs the script and its result is ignored; older
            // versions run it through loadUrl.
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.KITKAT)) {
                webView.evaluateJavascript("javascript:" + js, null);
            } else {
                webView.loadUrl("javascript:" + js);
            }
        }
    }

    /**
     * Reads the whole asset line by line and ends each line with '\n'. On any failure it returns
     * whatever was read so far, possibly an empty string.
     */
    public static String loadInitJS(Context ctx) {
        String result = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResources().getAssets().open(INIT_JS_NAME)));
            String line;
            while ((line = in.readLine()) != null) {
                result += line + "\n";
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the YXOO.js asset the same way loadInitJS reads its file.
     */
    public static String loadParseJS(Context ctx) {
        String result = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResources().getAssets().open(PARSE_JS_NAME)));
            String line;
            while ((line = in.readLine()) != null) {
                result += line + "\n";
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
