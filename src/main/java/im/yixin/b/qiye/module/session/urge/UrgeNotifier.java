/*
 * Static helpers for urge signalling through the IM SDK. One reads a boolean "reminder" flag from
 * a message's remote extension. The other sends a P2P custom notification whose JSON content
 * carries an id, that flag and optionally an urged session id, with push and unread counting off.
 */
package im.yixin.b.qiye.module.session.urge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public final class UrgeNotifier {
    /**
     * False for a null message, no extension or no key. A null or non-Boolean value fails the
     * unboxing cast, which is caught and also gives false.
     */
    public static boolean isUrgeMessage(IMMessage imMessage) {
        if (imMessage == null) {
            return false;
        }

        Map<String, Object> remoteExtensionMap = imMessage.getRemoteExtension();
        if (remoteExtensionMap == null) {
            return false;
        } else if (remoteExtensionMap.containsKey("reminder")) {
            try {
                return (boolean) remoteExtensionMap.get("reminder");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing for an empty target. id is 30001 when isUrge is true and 30002 otherwise.
     * sessionId is added only when urgedSessionId is non-empty, as when acknowledge() tells the
     * own account which session was handled.
     */
    public static void sendUrgeNotification(String sessionId, boolean isUrge, String urgedSessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        CustomNotification customNotification = new CustomNotification();
        customNotification.setSessionId(sessionId);
        customNotification.setSessionType(SessionTypeEnum.P2P);
        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        customNotification.setConfig(config);
        final JSONObject content = new JSONObject();
        content.put("id", isUrge ? 30001 : 30002);
        content.put("reminder", isUrge);
        if (!TextUtils.isEmpty(urgedSessionId)) {
            content.put("sessionId", urgedSessionId);
        }
        customNotification.setContent(content.toString());
        NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);
    }
}
