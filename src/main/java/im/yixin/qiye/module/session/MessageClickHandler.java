/*
 * Callbacks for taps on a message's avatar and on its mention action, each given the screen
 * context and the message.
 */
package im.yixin.qiye.module.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 个人资料及@操作接口
 */
public interface MessageClickHandler {

    void onAvatarClick(Context context, IMMessage message);

    void onMentionClick(Context context, IMMessage message);
}
