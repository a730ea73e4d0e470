/*
 * Contract for one HTTP call: its command, URL and header properties, how the request is encoded,
 * and how the response string is decoded, which may throw AuthException.
 */
package im.yixin.b.qiye.network.http.policy;

import im.yixin.b.qiye.common.exception.AuthException;

import java.net.URL;
import java.util.HashMap;

public interface IHttpPolicy {
    HashMap<String,String> getPropertys();

    URL getURL();

    // 编码
    Object encode();

    // 解码
    Object decode(String results) throws AuthException;

    int getCmd();
}
