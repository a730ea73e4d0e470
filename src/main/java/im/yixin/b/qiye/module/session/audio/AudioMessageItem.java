/*
 * Adapts an IM audio message to the player's AudioSource. Duration and path are read from the
 * message's audio attachment on each call, and two items count as the same source when their
 * messages are the same.
 */
package im.yixin.b.qiye.module.session.audio;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.media.player.AudioSource;

/**
 * 包装一个audio消息，用于BaseAudioPlayer播放
 */
public class AudioMessageItem implements AudioSource {

    IMMessage message;

    public AudioMessageItem(IMMessage message) {
        this.message = message;
    }

    @Override
    public final long getDuration() {
        // The message must carry an AudioAttachment; any other attachment fails this cast.
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        return attachment.getDuration();
    }

    @Override
    public final String getPath() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        return attachment.getPath();
    }

    @Override
    public final boolean isSameSource(AudioSource obj) {
        // Sources of other kinds, and null, never match.
        if (obj instanceof AudioMessageItem) {
            AudioMessageItem item = (AudioMessageItem) obj;
            return message.isTheSame(item.message);
        }
        return false;
    }

}
