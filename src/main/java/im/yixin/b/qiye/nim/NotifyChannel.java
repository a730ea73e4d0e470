/*
 * Lists the notification channels the app registers, each with the id the system keys the channel
 * on, a display name and a description. getById maps a notification's channel id back to its
 * entry, or to null for an unlisted id. The upgrade channel builds its texts from the app name
 * resource when the enum is first loaded, so UserSession must already hold a context by then.
 */
package im.yixin.b.qiye.nim;

import android.text.TextUtils;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

/**
 * 通知栏渠道
 */
public enum NotifyChannel {

    AUDIO_VIDEO("avchat_tip_channel", "音视频通话通道", "音视频通话通知"),
    TEL_MEETING("tel_meeting_channel", "电话会议通道", "电话会议通知"),
    TODO("todo_channel", "待办通道", "待办通知"),
    IMPORTANT_NOTICE("important_notice_channel", "重要通知通道", "重要通知"),
    UPGRADE_APP("upgrade_app", String.format("%s更新通道", UserSession.getContext().getString(R.string.app_name)), String.format("%s更新通知", UserSession.getContext().getString(R.string.app_name)));

    public String id;
    public String name;
    public String desc;

    NotifyChannel(String id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public static final NotifyChannel getById(String id) {
        NotifyChannel[] values = NotifyChannel.values();
        for (NotifyChannel channel : values) {
            // TextUtils.equals treats two nulls as equal, but no entry has a null id, so a null id
            // returns null.
            if (TextUtils.equals(channel.id, id)) {
                return channel;
            }
        }
        return null;
    }
}
