/*
 * Encrypts a uid and decrypts an openid through SecretHelper, using BuildInfo's salt key as the
 * key both ways.
 */
package im.yixin.b.qiye.module.webview.Validation;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.network.http.util.SecretHelper;

public class JssdkSecurity {

    public static String encryptUid(String uid) {
        return SecretHelper.encrypt(BuildInfo.getSaltKey(), uid);
    }

    public static String decryptOpenid(String openid) {
        return SecretHelper.decrypt(BuildInfo.getSaltKey(), openid);
    }
}
