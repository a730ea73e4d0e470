package im.yixin.b.qiye.network.http;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.b.qiye.common.util.UuidUtils;
import im.yixin.b.qiye.network.http.code.FNHttpResCode;
import im.yixin.b.qiye.network.http.req.LoginReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;
import im.yixin.b.qiye.stub.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A login sent over loopback to the app-server stand-in (stubs/im/yixin/b/qiye/stub/server) the way
 * the app sends it, before any account key is stored: the password encrypted with the app secret's
 * request key, the body with the request key, the sign over the encrypted body, posted by the app's
 * OkHttpUtil to ServerConfig's URL with "?c=102". The reply's sign and body are checked and read
 * the way FNHttpsPolicy and FNHttpsParser do: a wrong password gives 403, the right one an IM token.
 * Robolectric, because OkHttp takes the Android platform when it finds the framework classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppServerLoginTest {

    private static final int LOGIN = 102;

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
        System.setProperty(ServerConfig.KEY_SERVER_URL, AppServer.url());
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stop();
        System.clearProperty(ServerConfig.KEY_SERVER_URL);
    }

    /** Sends a login and returns the decrypted reply. */
    private static JSONObject login(String account, String password) throws Exception {
        String key = BuildInfo.getAppSecret();
        String unique = UuidUtils.generateUuid().toLowerCase();
        String requestKey = SecretHelper.calculateKey(key, unique);

        LoginReqInfo req = new LoginReqInfo();
        req.setMac("test-device");
        req.setAccount(account);
        req.setPassword(SecretHelper.encrypt(SecretHelper.calculateKey(BuildInfo.getAppSecret(), unique), password));
        String body = SecretHelper.encrypt(requestKey, JSON.toJSON(req).toString());

        long time = System.currentTimeMillis() / 1000;
        Headers headers = new Headers.Builder()
                .add("time", String.valueOf(time))
                .add("unique", unique)
                .add("sign", DigestHelper.getSign(key, String.valueOf(time), unique, body))
                .add("uid", SecretHelper.base64Encode("0".getBytes()))
                .add("ua", "AOS/" + BuildInfo.getVersionWithBuild())
                .build();
        URL url = new URL(ServerConfig.getRelUrl() + "?c=" + LOGIN);
        OkHttpUtil.OkResponse res = OkHttpUtil.post(url, body, "login-test", headers);

        assertEquals(200, res.code);
        assertEquals(unique, res.headers.get("unique"));
        assertEquals(DigestHelper.getSign(key, res.headers.get("time"), res.headers.get("unique"), res.body),
                res.headers.get("sign"));
        String json = SecretHelper.decrypt(requestKey, res.body);
        assertNotNull(json);
        return JSON.parseObject(json);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject reply = login("alice@example.com", "not-her-password");
        assertEquals(FNHttpResCode.FN_ERROR_403, reply.getIntValue("code"));
    }

    @Test
    public void rightPasswordGetsToken() throws Exception {
        JSONObject reply = login("alice@example.com", "alice12345");
        assertEquals(FNHttpResCode.SUCCESS, reply.getIntValue("code"));
        LoginResInfo res = JSON.parseObject(reply.getString("result"), LoginResInfo.class);
        assertEquals(10001L, res.getUid());
        assertEquals("10001", res.getAccount());
        assertNotNull(res.getNimToken());
        assertEquals(32, res.getNimToken().length());
        assertTrue(reply.getJSONObject("result").getString("key2").length() == 32);
    }
}
