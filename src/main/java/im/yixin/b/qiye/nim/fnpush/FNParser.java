/*
 * Turns an IM custom notification into a NimTrans in a single pass. buildTrans parses the content,
 * reads cmd, creates the trans and then asks bodyType which class should receive the same JSON
 * object; the bound object becomes resData. Every failure along the way, whether empty content,
 * bad JSON or a non-numeric cmd, ends in null rather than an exception. A numeric cmd that
 * bodyType does not know still yields a trans, just without resData.
 */
package im.yixin.b.qiye.nim.fnpush;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.io.Serializable;

import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.importantnotice.SyncIMPNotice;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.res.UsersStatus;
import im.yixin.b.qiye.nim.fnpush.msg.FavorChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAddMembersMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAllMuteStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStartOrEndMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushAppRedMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushContactListChange;
import im.yixin.b.qiye.nim.fnpush.msg.PushEmailBindStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushKickOutMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushSetNickNameMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelCallerChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelEndNotifyMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUpdateFrequentContactMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyMyInfoMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyPWMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserStateChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.RemoveMobileMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskNotificationMsg;
import im.yixin.b.qiye.nim.fnpush.msg.WorkFlowStatusChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;

/**
 * 业务服务器经 IM 自定义通知下发的推送：内容为 JSON 对象，"cmd" 为推送类型（即 7000 组里的
 * action，如 7001），其余字段即该类型消息体。解析成 what 7000 的 NimTrans。
 */
public final class FNParser {

    /**
     * Every incoming push is looked up by this key. The rest of the same JSON object is later
     * bound to the body class, so any body field named cmd would receive it too.
     */
    public static final String KEY_CMD = "cmd";

    private FNParser() {
    }

    /**
     * 不是业务推送（非 JSON、无 cmd）时返回 null
     */
    public static NimTrans buildTrans(CustomNotification notification) {
        // Null or empty content is dropped before parsing, so fastjson never sees an empty string.
        if (notification == null || TextUtils.isEmpty(notification.getContent())) {
            return null;
        }
        JSONObject json;
        try {
            // Content that fastjson cannot parse as a JSON object throws; the catch turns that
            // into null so the notification handler does not fail.
            json = JSON.parseObject(notification.getContent());
        } catch (Exception e) {
            return null;
        }
        // A null parse result, or an object without cmd, is not treated as a business push.
        if (json == null || !json.containsKey(KEY_CMD)) {
            return null;
        }
        int cmd;
        try {
            // getIntValue converts the value, so {"cmd":"7001"} gives 7001, while a non-numeric
            // value such as "abc" throws and returns null. A cmd whose value is null reads as 0
            // and passes this step.
            cmd = json.getIntValue(KEY_CMD);
        } catch (Exception e) {
            return null;
        }
        // All pushes share what 7000 and differ only by action. For example,
        // {"cmd":7017,"guid":"g","remark":"r"} gives action 7017 with a PushSetNickNameMsg as
        // resData, with guid g and remark r.
        NimTrans trans = new NimTrans(7000, cmd);
        Class<? extends Serializable> type = bodyType(cmd);
        // Keys missing from the JSON leave body fields at their defaults. For cmds with no body
        // class, resData stays null, so consumers must check action before casting resData.
        if (type != null) {
            trans.setResData(json.toJavaObject(type));
        }
        return trans;
    }

    /**
     * 各推送类型的消息体；没有消息体的类型返回 null
     */
    private static Class<? extends Serializable> bodyType(int cmd) {
        // Each case maps one cmd to its body class. 7024 and 7026 share NowTelStateChangeMsg, and
        // numbers not listed, such as 7004 or 7009, fall to default.
        switch (cmd) {
            case 7001:
                return PushUserStateChangeMsg.class;
            case 7002:
                return PushUserModifyPWMsg.class;
            case 7003:
                return PushUserModifyMyInfoMsg.class;
            case 7006:
                return SyncIMPNotice.class;
            case 7007:
                return Notice.class;
            case 7008:
                return PushAppRedMsg.class;
            case 7010:
                return PushTelStartMsg.class;
            case 7011:
                return PushTelFailureMsg.class;
            case 7014:
                return PushTelEndNotifyMsg.class;
            case 7015:
                return PushTelCallerChangeMsg.class;
            case 7016:
                return PushEmailBindStateMsg.class;
            case 7017:
                return PushSetNickNameMsg.class;
            case 7018:
                return PushKickOutMsg.class;
            case 7020:
                return PushUpdateFrequentContactMsg.class;
            case 7021:
                return SessionTopInfo.class;
            case 7022:
                // UsersStatus declares no fields, so for 7022 resData is an empty instance that
                // only marks the type.
                return UsersStatus.class;
            case 7023:
                return FavorChangeMsg.class;
            case 7024:
            case 7026:
                return NowTelStateChangeMsg.class;
            case 7025:
                return NowTelStartOrEndMsg.class;
            case 7027:
                return NowTelAddMembersMsg.class;
            case 7028:
                return NowTelAllMuteStateMsg.class;
            case 7032:
                return PushContactListChange.class;
            case 7034:
                return RemoveMobileMsg.class;
            case 7035:
                return TaskMsg.class;
            case 7036:
                return TaskNotificationMsg.class;
            case 7037:
                return WorkFlowStatusChangeMsg.class;
            // buildTrans still returns a trans for these cmds, only without a body.
            default:
                return null;
        }
    }
}
