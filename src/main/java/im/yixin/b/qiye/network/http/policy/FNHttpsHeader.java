/*
 * Builds the signed header set sent with each request and reads it back from a response. Each
 * instance gets a fresh lowercase UUID as its unique when constructed. build or rebuild then
 * stamps the current time in seconds, signs time, unique and body with FNHttpsPolicy.getKey, and
 * fills uid from the session account. buildHeaders and buildMap turn the fields into OkHttp
 * headers or a map. convert reverses the header form so FNHttpsPolicy.checkSign can verify a
 * response.
 */
package im.yixin.b.qiye.network.http.policy;

import android.os.Build;
import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.util.UuidUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FNHttpsHeader implements Serializable {

    private String sign;
    private long time;
    private String ua;
    private String uid;
    private String osVersion;
    /**
     * Set once per instance. rebuild keeps it, so a re-signed header reuses the same unique, while
     * convert replaces it with the response's value.
     */
    private String unique = getGUid();

    /**
     * The uid sent when the session has no account (null or empty).
     */
    public static final String UID = "0";

    /**
     * Time is set before the sign because buildSign reads the time field; signing first would hash
     * a time of 0.
     */
    public static FNHttpsHeader build(String body) {
        FNHttpsHeader header = new FNHttpsHeader();
        header.setTime(FNHttpsHeader.getCurTime());
        header.setSign(header.buildSign(body));
        header.setUid(buildUid());
        return header;
    }

    private static String buildUid() {
        if (TextUtils.isEmpty(UserSession.getAccount())) {
            return UID;
        } else {
            return UserSession.getAccount();
        }
    }

    /**
     * Re-stamps time, sign and uid on an existing header without generating a new unique.
     */
    public void rebuild(String body) {
        setTime(FNHttpsHeader.getCurTime());
        setSign(buildSign(body));
        setUid(buildUid());
    }

    public FNHttpsHeader() {
        this.ua = "AOS/" + BuildInfo.getVersionWithBuild();
        this.osVersion = String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    /**
     * The digest covers key, time as decimal seconds, unique and body. checkSign recomputes it the
     * same way, so both sides must hash the identical body string.
     */
    private String buildSign(String body) {

        return DigestHelper.getSign(FNHttpsPolicy.getKey(), String.valueOf(time), unique, body);
    }

    /**
     * uid must already be set, as build or rebuild does; otherwise getUid().getBytes() throws
     * NullPointerException. time stays a Long here rather than a string.
     */
    public HashMap buildMap() {
        HashMap map = new HashMap();
        map.put("time", this.getTime());
        map.put("unique", this.getUnique());
        map.put("sign", this.getSign());
        map.put("uid", SecretHelper.base64Encode(this.getUid().getBytes()));
        map.put("ua", this.getUa());
        map.put("osVersion", this.getOsVersion());
        return map;
    }

    public Headers buildHeaders(HashMap<String, String> extras) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("time", String.valueOf(this.getTime()));
        builder.add("unique", this.getUnique());
        builder.add("sign", this.getSign());
        builder.add("uid", SecretHelper.base64Encode(this.getUid().getBytes()));
        builder.add("ua", this.getUa());
        builder.add("osVersion", this.getOsVersion());
        // Extras go after the six fixed headers. Headers.Builder.add appends, so an extra using a
        // fixed name yields two values rather than replacing one.
        if (extras != null && extras.size() > 0) {
            Set<Map.Entry<String, String>> entries = extras.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Reads back time, unique, sign, uid and ua only: osVersion keeps the local constructor value,
     * and uid is stored as received. A missing or non-numeric time makes Long.valueOf throw.
     */
    public static FNHttpsHeader convert(Headers headers) {
        FNHttpsHeader header = new FNHttpsHeader();
        header.time = Long.valueOf(headers.get("time"));
        header.unique = headers.get("unique");
        header.sign = headers.get("sign");
        header.uid = headers.get("uid");
        header.ua = headers.get("ua");
        return header;
    }

    public static String getGUid() {
        return UuidUtils.generateUuid().toLowerCase();
    }

    public static long getCurTime() {
        // Whole seconds, truncated: 5999 ms gives 5.
        return System.currentTimeMillis() / 1000;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

}
