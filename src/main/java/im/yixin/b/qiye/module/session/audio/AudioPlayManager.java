/*
 * Process-wide audio player for chat voice messages, built on BaseAudioPlayer. A play request
 * wraps the message in an AudioMessageItem, starts playback and marks an incoming unread voice
 * message read through MsgService. setPlaylist stores an adapter and an anchor message. When a
 * clip completes with continuous play on, playNextUnread scans the adapter from that anchor for
 * the next unread voice message and plays it; otherwise the callback is told and the end tip
 * plays. Interrupts, errors and a failed search clear the playlist state.
 */
package im.yixin.b.qiye.module.session.audio;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.media.player.AudioSource;
import im.yixin.b.qiye.common.media.player.BaseAudioPlayer;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 音频播放模块
 *
 */
public class AudioPlayManager extends BaseAudioPlayer {
    static AudioPlayManager instance;

    /**
     * Created lazily with the session's context; the second null check inside the lock stops two
     * threads that both saw null from creating two players.
     */
    public static AudioPlayManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayManager.class) {
                if (instance == null) {
                    instance = new AudioPlayManager(UserSession.getContext());
                }
            }
        }
        return instance;
    }

    private AudioPlayManager(Context context) {
        super(context);
    }

    public static boolean autoPlayEnabled;

    /**
     * Set before the storage check, so it names the requested message even when playback never
     * starts.
     */
    public IMMessage playingMessage;

    // 顺序播放
    boolean continuousPlay = false;
    /**
     * Adapter and anchor for continuous play; setPlaylist(false, null, null) clears them together
     * with the flag.
     */
    BaseListAdapter messageList = null;
    IMMessage nextMessage = null;

    /**
     * 播放音频
     */
    private void playMessage(IMMessage msg, Callback2 callback, int streamType, boolean autoPlay, long delay) {
        this.playingMessage = msg;
        // Without external storage nothing plays and a toast is shown instead.
        if (StorageUtils.isExternalAvailable()) {
            boolean playStarted = play(new AudioMessageItem(msg), callback, streamType, autoPlay, delay);
            // A message is marked read and persisted only when playback actually started and it is
            // an unread incoming voice message.
            if (playStarted && isUnreadAudio(msg)) {
                msg.setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
            }
        } else {
            ToastUtil.showToast(context, R.string.sdcard_not_exist_error);
        }
    }

    @Override
    public final void playItem(long delay, Object item,
                               Callback2 callback, int streamType) {
        // Requests through the base class's item API play with autoPlay set and the caller's
        // delay.
        playMessage((IMMessage) item, callback, streamType, true, delay);
    }

    public final void setPlaylist(boolean auto, BaseListAdapter list, IMMessage nextMessage) {
        continuousPlay = auto;
        messageList = list;
        this.nextMessage = nextMessage;
    }

    public final IMMessage getCurrentMessage() {
        // Returns null unless the player is active and its current source is a message item.
        if (!isActive() || !(currentSource instanceof AudioMessageItem)) {
            return null;
        } else {
            return ((AudioMessageItem) currentSource).message;
        }
    }

    @Override
    protected final void attachListener(AudioSource audio, Callback2 callback) {
        this.callback = callback;
        // Each handler first checks isCurrent and ignores the event otherwise.
        PlayListener listener = new PlayListener(audioPlayer, audio) {
            @Override
            public void onInterrupt() {
                if (!isCurrent()) {
                    return;
                }
                super.onInterrupt();
                // After an interrupt or error, continuous play stops.
                setPlaylist(false, null, null);
            }

            @Override
            public void onError(String errorMsg) {
                if (!isCurrent()) {
                    return;
                }
                super.onError(errorMsg);
                setPlaylist(false, null, null);
            }

            @Override
            public void onCompletion() {
                if (!isCurrent()) {
                    return;
                }
                // The player is reset first; the finish callback and end tip fire only when no
                // next clip was started.
                reset();
                boolean playNext = false;
                if (continuousPlay && messageList != null && nextMessage != null) {
                    playNext = playNextUnread(messageList, nextMessage);
                }
                if (!playNext) {
                    if (null != callback) {
                        callback.onFinish(currentSource);
                    }
                    playEndTip();
                }
            }

        };
        // The callback is also kept in the field that onCompletion reads.
        listener.setCallback(callback);
        audioPlayer.setOnPlayListener(listener);
    }

    @Override
    public final void stopCurrent() {
        super.stopCurrent();
    }

    /**
     * Unread means an incoming audio message whose attachment is transferred and whose status is
     * not read.
     */
    private static boolean isUnreadAudio(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In
                && message.getAttachStatus() == AttachStatusEnum.transferred && message.getStatus() != MsgStatusEnum.read;
    }

    /**
     * Example: items [A, B, C, D] with anchor B, where C is read and D is an unread incoming clip.
     * The first loop finds B at 1, the second checks B and C and then picks D at 3, plays it and
     * makes D the new anchor. If the anchor is not in the list, the index stays 0 and the scan
     * starts from the top.
     */
    private boolean playNextUnread(BaseListAdapter adapter, IMMessage message) {

        List<IMMessage> items = adapter.getItems();
        int index = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(message)) {
                index = i;
                break;
            }
        }

        int start = index;
        index = -1;
        for (int i = start; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (isUnreadAudio(item)) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            setPlaylist(false, null, null);
        } else {
            IMMessage msg = items.get(index);
            AudioAttachment attachment = (AudioAttachment) msg.getAttachment();
            // With no instance or no attachment, the method returns false and leaves the playlist
            // state as it is.
            if (instance != null && attachment != null) {
                if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
                    // Marked read here, before playMessage, so playMessage's own read update does
                    // not run again.
                    if (msg.getStatus() != MsgStatusEnum.read) {
                        msg.setStatus(MsgStatusEnum.read);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
                    }
                    // The earpiece setting picks the voice-call stream, otherwise music; autoPlay
                    // is false and there is no delay.
                    instance.playMessage(msg, null, useEarpiece ? android.media.AudioManager.STREAM_VOICE_CALL : android.media.AudioManager.STREAM_MUSIC, false, 0);

                    // The played message becomes the new anchor, so the next completion scans
                    // onward from it.
                    nextMessage = items.get(index);// index is the next unread audio
                    // Refreshes the list so it shows the changed read status.
                    adapter.notifyDataSetChanged();
                    return true;
                } else {
                    setPlaylist(false, null, null);
                }
            }
        }

        // False tells onCompletion to report the finish and play the end tip.
        return false;
    }

}
