/*
 * Plays a task's audio attachment in a small view with a toggle icon, a progress bar and a
 * duration label. setPlayer binds the task id and remote URL and starts caching the file. A tap on
 * the control button looks up the cached file and hands it to the shared AudioManager2 player,
 * whose callbacks update the icon and progress. The player is shared and the view can be rebound
 * to another task while audio plays, so each callback first compares the view's current task id
 * with the id stored in the view tag at tap time.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.common.download.Attachment;
import im.yixin.b.qiye.common.download.Downloader;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.media.player.AudioManager2;
import im.yixin.b.qiye.common.media.player.PlayerCallback;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;

import java.io.File;

/**
 * 任务音频附件播放View
 */
public class AudioPlayerView extends FrameLayout {
    private CheckedTextView mControlView;
    private ProgressBar mProgressBar;
    private TextView mTimeView;

    private long mTaskId;
    private String mAudioUrl;
    private long mDuration;
    private long mSize;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before findViews and setViewListeners, because both look up
        // its children.
        LayoutInflater.from(context).inflate(im.yixin.qiye.R.layout.lay_audio_player, this);

        findViews();

        setViewListeners();
    }

    private void setViewListeners() {
        findViewById(im.yixin.qiye.R.id.voice_control_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is refused whenever the call-state guard does not allow it.
                if (!CallStateGuard.canStartCall(false)) {
                    return;
                }

                // Records which task this play request belongs to. setPlayer later changes mTaskId
                // but not the tag, so the callbacks can tell that the view now shows another task.
                setTag(mTaskId);

                String audioPath = getLocalAudioFile();
                // A null path means the file is not cached yet and a download has just started.
                // Nothing plays until a later tap finds the file.
                if (audioPath == null) {
                    return;
                }
                AudioManager2.Holder.INSTANCE.play(audioPath, String.valueOf(mTaskId), new PlayerCallback() {
                    @Override
                    public void onPlayerInit(int duration) {
                        if (mTaskId != (Long) getTag()) {
                            return; // 已经换了播放对象
                        }
                        mProgressBar.setMax(duration);
                    }

                    @Override
                    public void onPlayStart() {
                        if (mTaskId != (Long) getTag()) {
                            mControlView.setChecked(false);
                            return; // 已经换了播放对象
                        }
                        mControlView.setChecked(true);
                    }

                    @Override
                    public void onPlayStop(int progress, int duration) {
                        if (mTaskId != (Long) getTag()) {
                            resetPlayer();
                            return; // 已经换了播放对象
                        }
                        // A stop within 80 ms of the end counts as finished and rewinds the bar.
                        // With duration 5000, progress 4930 shows 0, while progress 3000 stays at
                        // 3000.
                        mProgressBar.setProgress(progress + 80 >= duration ? 0 : progress);
                        mControlView.setChecked(false);
                    }

                    @Override
                    public void onPlaying(int curPosition, int duration) {
                        Long id = (Long) getTag();
                        // This runs on every progress tick, so deleting the task stops the shared
                        // player even while this view still shows it.
                        if (!TasksManager.getInstance().isTaskExist(id)) {
                            // 任务已被删除，需立即停止播放
                            AudioManager2.Holder.INSTANCE.stop();
                            return;
                        }
                        if (mTaskId != id) {
                            resetPlayer();
                            return; // 已经换了播放对象
                        }
                        mControlView.setChecked(true);
                        mProgressBar.setProgress(curPosition);
                    }

                    @Override
                    public void onComplete(int duration) {
                        // Resets without the task-id check, so completion always clears the icon
                        // and progress.
                        resetPlayer();
                    }

                    @Override
                    public void onPlayError() {
                        if (mTaskId != (Long) getTag()) {
                            return; // 已经切换了播放对象
                        }
                        ToastUtil.showToast(getContext(), getContext().getString(im.yixin.qiye.R.string.audio_play_error));
                        mControlView.setChecked(false);
                    }
                });
            }
        });
    }

    private void resetPlayer() {
        mProgressBar.setProgress(0);
        mControlView.setChecked(false);
    }


    private void findViews() {
        mControlView = (CheckedTextView) findViewById(im.yixin.qiye.R.id.icon_voice);
        mProgressBar = (ProgressBar) findViewById(im.yixin.qiye.R.id.voice_progress_view);
        mTimeView = (TextView) findViewById(im.yixin.qiye.R.id.voice_time_view);
    }

    public void setPlayer(long taskId, String url, long duration, long size) {
        mTaskId = taskId;
        mAudioUrl = url;
        mDuration = duration;
        mSize = size;

        // Shows whole seconds, truncated: 65432 ms displays as 65".
        mTimeView.setText(duration / 1000 + "\"");
        // Starts caching the audio early so the first tap is more likely to find the file. The
        // returned path is not needed here.
        getLocalAudioFile();
    }

    private String getLocalAudioFile() {
        // The cache path is keyed by the MD5 of the URL, so the same URL always maps to the same
        // local file.
        String localUrl = StorageUtils.getOrCreatePath(Md5Utils.md5(mAudioUrl), StorageType2.TYPE_AUDIO);
        if (TextUtils.isEmpty(localUrl)) {
            return null;
        }
        // 检查文件是否已经存在
        File file = new File(localUrl);
        if (file.exists()) {
            return localUrl;
        }
        // The download is started with a null listener, so this view gets no notice when it
        // finishes.
        Downloader.SingletonHolder.instance.download(new Attachment() {
            @Override
            public String getRemoteUrl() {
                return mAudioUrl;
            }

            @Override
            public String getLocalUrl() {
                return localUrl;
            }

            @Override
            public long getSize() {
                return mSize;
            }
        }, null);
        return null;
    }

    //关闭时调用
    public void destroy() {
        // Stops the shared player, which halts whatever is playing through it, not only this
        // view's audio.
        AudioManager2.Holder.INSTANCE.stop();
    }
}
