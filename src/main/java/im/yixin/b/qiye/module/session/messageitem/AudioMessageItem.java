/*
 * Renders a voice-message bubble and drives its playback through the shared AudioPlayManager.
 * bindContent lays out the bubble by direction, sets the alert, progress and unread markers from
 * the message and attachment status, and sizes the bubble from the audio length. It attaches
 * playListener only when this message is the one playing, and starts a download when the file is
 * missing. A tap stops whatever is playing, or starts this message and registers a playlist;
 * playListener then toggles the wave animation, the duration label and the activity's wake lock.
 * reclaim detaches the listener so the player no longer calls back into this item.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.EarphonePrefs;
import im.yixin.b.qiye.common.media.player.AudioSource;
import im.yixin.b.qiye.common.media.player.BaseAudioPlayer;
import im.yixin.b.qiye.common.util.DeviceUtils;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.audio.AudioPlayManager;
import im.yixin.b.qiye.module.session.input.tip.AudioModeTip;
import im.yixin.qiye.R;

public class AudioMessageItem extends BaseMessageItem {

    /**
     * 短语音的最大时长(120s)
     */
    public static int shortAudioSeconds = 120;

    private View container;
    private View unreadIndicator;
    private ImageView playingAnimation;
    private TextView durationText;

    private AudioPlayManager audioPlayer;
    /**
     * The player calls back on whichever listener was registered last. bindContent (when
     * playStopped) and reclaim remove this one once the item no longer shows the playing message.
     */
    private BaseAudioPlayer.Callback2 playListener = new BaseAudioPlayer.Callback2() {
        @Override
        public void onProgress(AudioSource audioSource, long curPosition) {
            // Positions past the audio's duration are ignored; otherwise the label stays blank
            // while the clip plays.
            if (curPosition > audioSource.getDuration()) {
                return;
            }
            durationText.setText("");
        }

        @Override
        public void onStart() {
            durationText.setText("");
            if (context instanceof BaseMessageActivity) {
                BaseMessageActivity activity = (BaseMessageActivity) context;
                DeviceUtils.acquireWakeLock(activity, activity.wakeLock);
            }

            startPlayAnimation();
        }

        @Override
        public void onFinish(AudioSource audioSource) {
            showDuration(audioSource.getDuration());
            stopPlayAnimation();

            // The wake lock acquired in onStart belongs to the BaseMessageActivity, so it is
            // released only when the context is one. autoPlayEnabled is cleared in that same case
            // after each finished clip.
            if (context instanceof BaseMessageActivity) {
                DeviceUtils.releaseWakeLock(((BaseMessageActivity) context).wakeLock);
                AudioPlayManager.autoPlayEnabled = false;
            }
        }
    };

    @Override
    protected final void bindViews() {
        durationText = (TextView) findItemView(R.id.message_item_audio_duration);
        container = findItemView(R.id.message_item_audio_container);
        unreadIndicator = findItemView(R.id.message_item_audio_unread_indicator);
        playingAnimation = (ImageView) findItemView(R.id.message_item_audio_playing_animation);

        // Every item gets the same manager from getInstance, so its current message and callback
        // are state shared by all audio rows.
        audioPlayer = AudioPlayManager.getInstance();
    }

    @Override
    protected final void bindContent() {
        // layout
        if (isIncoming()) {
            // Incoming bubbles put the wave icon on the left and the length on the right, with
            // black text. Outgoing bubbles mirror this, use white text, and always hide the unread
            // dot.
            setLayoutGravity(playingAnimation, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setLayoutGravity(durationText, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            container.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            container.setPadding(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(8));
            playingAnimation.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
            durationText.setTextColor(Color.BLACK);
        } else {
            setLayoutGravity(playingAnimation, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setLayoutGravity(durationText, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            unreadIndicator.setVisibility(View.GONE);
            container.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            container.setPadding(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(8));
            playingAnimation.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
            durationText.setTextColor(Color.WHITE);
        }

        // animation
        stopPlayAnimation();

        // no audio file
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        MsgStatusEnum msgStatus = message.getStatus();
        AttachStatusEnum attStatus = message.getAttachStatus();
        // The alert icon changes only when the local file path is empty. With a path present, it
        // keeps whatever visibility it already had.
        if (TextUtils.isEmpty(attachment.getPath())) {
            if (attStatus == AttachStatusEnum.fail || msgStatus == MsgStatusEnum.fail) {
                alertIcon.setVisibility(View.VISIBLE);
            } else {
                alertIcon.setVisibility(View.GONE);
            }
        }
        // sending progress
        if (msgStatus == MsgStatusEnum.sending || attStatus == AttachStatusEnum.transferring) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // unread indicator
        if (isIncoming() && attStatus == AttachStatusEnum.transferred && msgStatus != MsgStatusEnum.read) {
            // The unread dot shows only for incoming audio that has finished downloading but is
            // not yet marked read.
            unreadIndicator.setVisibility(View.VISIBLE);
        } else {
            unreadIndicator.setVisibility(View.GONE);
        }

        // play duration
        long duration = attachment.getDuration();

        // 设置语音长度显示
        long seconds = DateUtil.toSeconds(duration);
        // Worked example with a short screen side of 1080px: max is 648, min is 202 and the spread
        // is 446. At 10 seconds atan(1) is π/4, so the width is 202 + 446 × 0.5 = 425px. At 120
        // seconds it is about 202 + 446 × 0.947 ≈ 624px. Lengths of zero or less get 202.
        int maxSize = (int) (ScreenUtil.shortSide * 0.6);
        int minSize = (int) (ScreenUtil.shortSide * 0.1875);
        int sumDiff = maxSize - minSize;
        int targetSize;
        if (seconds <= 0) {
            targetSize = minSize;
        } else if (seconds <= shortAudioSeconds) {
            // Lengths up to shortAudioSeconds follow the arctangent curve, and longer ones take
            // the full width. The field is public and mutable, so changing it moves the cutoff for
            // every item bound afterwards.
            targetSize = (int) (minSize + (2.0 / Math.PI) * sumDiff * Math.atan((double)seconds / 10));
        } else {
            targetSize = maxSize;
        }
        // Keeps the width within [minSize, maxSize]; for positive seconds the arctangent term
        // alone stays below sumDiff.
        if (targetSize < minSize) targetSize = minSize;
        else if (targetSize > maxSize) targetSize = maxSize;

        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = targetSize;
        container.setLayoutParams(lp);

        // play animation
        IMMessage playing = audioPlayer.getCurrentMessage();
        // playStopped is true when nothing is playing or the playing message is not this one. In
        // that case the label shows the full length, and this item's listener is detached if the
        // player still holds it.
        boolean playStopped = (playing == null || !audioPlayer.getCurrentMessage().isTheSame(message));
        if (playStopped) {
            if (audioPlayer.getCallback() != null && audioPlayer.getCallback().equals(playListener)) {
                audioPlayer.setCallback(null);
            }

            showDuration(duration); // 开始不播放的时候显示音频长度
            stopPlayAnimation();
        } else {
            audioPlayer.setCallback(playListener);
            startPlayAnimation();
        }

        // download audio file
        boolean needToDownload = false;
        // A download starts when no transfer is running and the file is either not marked
        // transferred or has no local path.
        if(message.getAttachStatus() != AttachStatusEnum.transferring) {
            if (message.getAttachStatus() != AttachStatusEnum.transferred || TextUtils.isEmpty(((AudioAttachment) message.getAttachment()).getPath())) {
                needToDownload = true;
            }
        }

        if (needToDownload) {
            downloadAttachment(false);
        }
    }

    @Override
    protected final int getRightBackgroundRes() {
        return 0;
    }

    @Override
    protected final int getLeftBackgroundRes() {
        return 0;
    }

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_audio;
    }
    @Override
    protected final void onContentClick() {
        // A tap does nothing while CallStateGuard.canStartCall(false) returns false.
        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        // An active player is stopped on any tap, even when it is playing another message, so that
        // tap never also starts this clip.
        if (audioPlayer != null && audioPlayer.isActive()) {
            // stop current audio play action
            audioPlayer.stopCurrent();
        } else {
            // play
            if (audioPlayer != null) {
                // Incoming audio that has not finished downloading cannot be played yet.
                if (message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() != AttachStatusEnum.transferred) {
                    // do nothing
                    return;
                }

                IMMessage message = this.message;
                if (message.getStatus() != MsgStatusEnum.read) {
                    unreadIndicator.setVisibility(View.GONE);
                }

                // In earphone mode, the mode tip is shown if one exists, and the delay passed to
                // playItem is 500 instead of 100.
                boolean isEarphoneMode = EarphonePrefs.isEarphoneMode();
                if (isEarphoneMode && AudioModeTip.current != null) {
                    AudioModeTip.current.show(rootView, true);
                }

                long delay = isEarphoneMode ? 500 : 100;
                audioPlayer.playItem(delay, this.message, playListener);

                // playlist
                audioPlayer.setPlaylist(true, adapter, message);
            }
        }
    }

    /**
     * A negative second count blanks the label. Zero and above show the seconds followed by a
     * double-quote mark; for example, 7 becomes 7".
     */
    private void showDuration(long duration) {
        long seconds = DateUtil.toSeconds(duration);
        if (seconds >= 0) {
            durationText.setText(seconds + "\"");
        } else {
            durationText.setText("");
        }
    }

    private void startPlayAnimation() {
        if (playingAnimation.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) playingAnimation.getBackground()).start();
        }
    }

    /**
     * selectDrawable(0) returns the animation to its first frame, so a stopped bubble shows its
     * resting icon.
     */
    private void stopPlayAnimation() {
        if (playingAnimation.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) playingAnimation.getBackground();
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    @Override
    public void reclaim() {
        super.reclaim();
        // Detaches only when the player still holds this item's listener, leaving another item's
        // registration in place.
        if (audioPlayer.getCallback() != null && audioPlayer.getCallback().equals(playListener)) {
            audioPlayer.setCallback(null);
        }
    }
}
