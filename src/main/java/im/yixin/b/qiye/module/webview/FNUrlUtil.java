/*
 * Keeps the two host lists that web page URLs are checked against, and rewrites URLs before they
 * are loaded. receiveWebAppList stores the lists sent by the server as JSON array text in
 * preferences, and falls back to the ServerConfig hosts only when nothing is stored yet.
 * isFnWebAPP and isOauthUrl parse that text again on every call and match a URL's host against it.
 * urlAppendsTicket and addRobustness add login and signature query parameters, and
 * buildGetReqParam turns an object's fields into a query string.
 */
package im.yixin.b.qiye.module.webview;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.QueryWebListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class FNUrlUtil {

    /**
     * 保存下发的应用域名列表
     */
    public static void receiveWebAppList(FNHttpsTrans trans) {
        // The cast assumes the transaction came from the web-list query; any other response type
        // fails here with ClassCastException.
        QueryWebListResInfo res = (QueryWebListResInfo) trans.getResData();
        List<String> alist = res.getAlist();
        if (alist != null && alist.size() > 0) {
            FNPreferences.OUR_WEB_LIST.put(JSON.toJSONString(alist));
        } else {
            saveDefaultOurWebList();
        }
        List<String> blist = res.getBlist();
        if (blist != null && blist.size() > 0) {
            FNPreferences.OUR_OAUTH_LIST.put(JSON.toJSONString(blist));
        } else {
            saveDefaultOurOauthList();
        }
    }

    /**
     * Seeds OUR_OAUTH_LIST from ServerConfig on first use only; a non-empty stored value is left
     * untouched.
     */
    public static final void saveDefaultOurOauthList() {
        String oauthList = FNPreferences.OUR_OAUTH_LIST.getString(null);
        if (TextUtils.isEmpty(oauthList)) {
            List<String> oauthHosts = ServerConfig.getOauthHosts();
            FNPreferences.OUR_OAUTH_LIST.put(JSON.toJSONString(oauthHosts));
        }
    }

    /**
     * Seeds OUR_WEB_LIST from the ServerConfig txl hosts in the same first-use-only way.
     */
    public static final void saveDefaultOurWebList() {
        String txlList = FNPreferences.OUR_WEB_LIST.getString(null);
        if (TextUtils.isEmpty(txlList)) {
            List<String> txlHosts = ServerConfig.getTxlHosts();
            FNPreferences.OUR_WEB_LIST.put(JSON.toJSONString(txlHosts));
        }
    }

    /**
     * Returns true only when the URL parses and its host equals one entry of the stored web list,
     * ignoring case. Entries are compared whole, unlike in isOauthUrl. getHost never includes a
     * port, so a URL on host:8080 is compared as host.
     */
    public static boolean isFnWebAPP(String url) {
        String webList = FNPreferences.OUR_WEB_LIST.getString(null);
        if(webList == null) {
            return false;
        }

        String urlHost = null;
        try {
            urlHost = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (urlHost == null) {
            return false;
        }

        boolean flag = false;
        JSONArray jsonArray = JSONArray.parseArray(webList);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                String host = jsonArray.getString(i);
                if(host != null && host.equalsIgnoreCase(urlHost)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private boolean checkUrlEqual(String hostUrl, String currentUrl) {
        String s = hostUrl;
        if (s != null && s.contains(":")) {
            s = s.substring(0, s.indexOf(":"));
        }
        if (s == null) {
            return false;
        }
        return s.equalsIgnoreCase(currentUrl);
    }

    /**
     * Matches like isFnWebAPP but against the OAuth list. Each stored entry is cut at its first
     * colon before comparing, so an entry host:443 matches any URL whose host is host.
     */
    public static boolean isOauthUrl(String url) {
        String oauthList = FNPreferences.OUR_OAUTH_LIST.getString(null);
        if(oauthList == null) {
            return false;
        }

        String urlHost = null;
        try {
            urlHost = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if(urlHost == null) {
            return false;
        }

        boolean flag = false;
        JSONArray jsonArray = JSONArray.parseArray(oauthList);
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                String host = jsonArray.getString(i);
                if(host != null && host.contains(":")) {
                    host = host.substring(0, host.indexOf(":"));
                }
                if(host != null && host.equalsIgnoreCase(urlHost)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
    /**
     * 给url拼上用户的登录凭证
     *
     * @param url
     * @param ticket
     * @return url after append ticket
     */
    public static String urlAppendsTicket(String url, String ticket) {
        String ret = url;
        if (url.contains("?")) {
            int index = url.indexOf("?");
            // index is the first '?', so this branch runs only when that '?' is also the last
            // character.
            if (url.endsWith("?") && index == url.length() - 1) {
                ret = url + "st=" + ticket;
            } else {
                ret = ret.substring(0, index) + "?st=" + ticket + "&"
                        + ret.substring(index + 1, ret.length());
            }
        } else {
            if (url.contains("#")) {
                int index = url.indexOf("#");
                ret = ret.substring(0, index) + "?st=" + ticket + ret.substring(index, ret.length());
            } else {
                ret += "?st=" + ticket;
            }
        }
        return ret;
    }

    /**
     * 为url添加鲁棒性协议的三个参数
     *
     * @param url
     * @return
     */
    public static String addRobustness(String url) {
        // The account name is Base64-encoded from its bytes in the platform default charset.
        String uid = SecretHelper.base64Encode(UserSession.getAccount().getBytes());
        String encodedUid = uid;
        try {
            // Base64 output can contain '+', '/' and '=', which must be percent-encoded to survive
            // in a query string. If encoding fails, the raw value is used.
            encodedUid = URLEncoder.encode(uid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String timestamp = System.currentTimeMillis() + "";
        // 签名使用未经URL编码的uid
        String signature = DigestHelper.getURLSign(FNHttpsPolicy.getKey2(), timestamp, uid);
        // Uses '&' when the URL already has a '?', otherwise starts the query with '?'.
        url += (url.contains("?") ? "&" : "?") + "uid=" + encodedUid + "&timestamp=" + timestamp + "&signature=" + signature;
        return url;
    }

    public static String wrapUrlWithSignature(String resultUrl) {
        return addRobustness(resultUrl);
    }

    /**
     * 封装一个get请求的http请求参数
     *
     * @param object
     * @return
     */
    public static String buildGetReqParam(Object object) {
        if (object == null) {
            return null;
        }
        Class clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();// 扫描对象包含的param
        String param = "";
        for (int j = 0; j < fields.length; j++) {
            Field field = fields[j];
            try {
                // A field this class may not access, such as a private one, throws
                // IllegalAccessException here and is left out of the result.
                Object value = field.get(object);
                // Logs every field read, including those later skipped as null.
                LogUtil.logBase(field.getName() + "==" + value);
                if(value != null) {
                    if(param.length() == 0) {
                        param += (field.getName() + "=" + value);
                    } else {
                        param += ("&" + field.getName() + "=" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return param;
    }
}
