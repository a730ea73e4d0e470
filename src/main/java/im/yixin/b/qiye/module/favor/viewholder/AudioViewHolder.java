/*
 * Shows a favorited voice message as a list row. inflate binds the voice icon and duration views
 * on top of the header views bound by the base class. refresh fills the shared header first, then
 * writes the attachment's duration and resets the icon animation. refresh depends on inflate
 * having run, since both views are looked up there.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.R;

/**
 * 语音消息ViewHolder
 */
public class AudioViewHolder extends BaseViewHolder {

    private ImageView ivVoice;

    private TextView tvVoiceTime;


    @Override
    protected int getResId() {
        return R.layout.item_audio_favor;
    }

    @Override
    protected void inflate() {
        super.inflate();
        ivVoice = (ImageView) findView(R.id.icon_voice);
        tvVoiceTime = (TextView) findView(R.id.voice_time);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        setVoiceTime(this.<AudioAttachment>getAttach(data).getDuration());
        // Resetting here means every refresh leaves the icon on its first animation frame,
        // whatever state the view was in before.
        stopVoice();

    }

    /**
     * A duration that converts to 12 seconds shows as 12 followed by a double-quote mark; a
     * negative result writes an empty string so the view does not keep an earlier value.
     */
    private void setVoiceTime(long duration) {
        long s = DateUtil.toSeconds(duration);
        if (s >= 0) {
            tvVoiceTime.setText(s + "\"");
        } else {
            tvVoiceTime.setText("");
        }
    }

    private void playVoice() {
        if (ivVoice.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable voiceAnimation = (AnimationDrawable) ivVoice.getBackground();
            voiceAnimation.start();
        }
    }

    /**
     * Stopping alone would leave whichever frame was current, so frame 0 is selected explicitly; a
     * background that is not an AnimationDrawable is left untouched.
     */
    private void stopVoice() {
        if (ivVoice.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable voiceAnimation = (AnimationDrawable) ivVoice.getBackground();
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }
    }
}
