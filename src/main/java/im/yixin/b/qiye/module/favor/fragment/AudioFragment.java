/*
 * Plays a favorited voice message from a duration label, a checkable play button and a progress
 * bar. A tap first asks CallStateGuard whether playback may start, then flips the button: checked
 * means find a local file and play it, unchecked means pause. The file comes from the attachment's
 * own path, from an MD5-keyed cache file, or from a download into that cache. One SimplePlayer is
 * created on the first play and reused. It is paused in onPause and released in onDestroyView.
 * Player and download callbacks set the button back to unchecked when playback ends or fails.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.download.Attachment;
import im.yixin.b.qiye.common.download.DownloadCallback;
import im.yixin.b.qiye.common.download.Downloader;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.common.media.player.PlayerCallback;
import im.yixin.b.qiye.common.media.player.SimplePlayer;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;

import java.io.File;

public class AudioFragment extends TFragment {

    /**
     * Null until the first startPlay; from then on a single instance is reused until onDestroyView
     * releases it and sets it back to null.
     */
    private SimplePlayer audioControl;
    private TextView tvAudioTime;
    private CheckedTextView btnAudioControl;
    private ProgressBar pbAudio;

    /**
     * Stores the model under EXTRA_FAVOR. onActivityCreated casts its attachment to
     * AudioAttachment, so only audio favors may be passed here.
     */
    public static AudioFragment newInstance(FavorModel favorModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FavorConstants.EXTRA_FAVOR, favorModel);
        AudioFragment audioFragment = new AudioFragment();
        audioFragment.setArguments(bundle);
        return audioFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_favor, container, false);
    }

    private AudioAttachment audioAttachment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnAudioControl = findView(R.id.audio_control);
        pbAudio = findView(R.id.progress);
        tvAudioTime = findView(R.id.audio_time);
        final AudioAttachment attachment = FavorHelper.getAttach(
                (FavorModel) getArguments().getSerializable(FavorConstants.EXTRA_FAVOR));
        audioAttachment = attachment;
        // The label is filled from the attachment's duration before any playback, so it shows
        // without downloading.
        setVoiceTime(attachment.getDuration());
        btnAudioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the guard refuses, the tap is ignored entirely and the button keeps its
                // checked state.
                if (!CallStateGuard.canStartCall(false)) {
                    return;
                }
                // The toggle runs before the branch, so isChecked() already reflects the state the
                // user just asked for.
                btnAudioControl.toggle();
                if (btnAudioControl.isChecked()) {
                    checkAndDownloadAttach(attachment);
                } else {
                    audioControl.pause();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioControl != null) {
            audioControl.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioControl != null) {
            audioControl.release();
            audioControl = null;
        }
    }

    private void checkAndDownloadAttach(AudioAttachment attachment) {
        // An empty local path means the audio is not on the device, so it has to be resolved
        // through the cache; otherwise that path is played as is.
        if (TextUtils.isEmpty(attachment.getPath())) {
            // The cache file name is the MD5 of getPathForSave() under the audio storage type. The
            // same attachment therefore maps to the same file on every visit.
            final String localUrl = StorageUtils.getOrCreatePath(Md5Utils.md5(attachment.getPathForSave()), StorageType2.TYPE_AUDIO);
            if (localUrl != null) {
                // A cache file that already exists is played without downloading again.
                if (new File(localUrl).exists()) {
                    //已下载
                    startPlay(localUrl);
                } else {
                    //下载
                    Downloader.SingletonHolder.instance.download(new AudioDownload(attachment, localUrl), new DownloadCallback<AudioDownload>() {
                        @Override
                        public void onStart(AudioDownload arg) {
                            // The button is disabled while the download runs, so repeated taps
                            // cannot start extra downloads or pause a player that does not exist
                            // yet.
                            btnAudioControl.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(AudioDownload arg) {
                            // Download callbacks can arrive after the fragment is gone; returning
                            // early keeps them from touching released views.
                            if (isDestroyed()) {
                                return;
                            }
                            btnAudioControl.setEnabled(true);
                            // Plays the path stored in the AudioDownload, which is the same cache
                            // path that was checked above.
                            startPlay(arg.getLocalUrl());
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            if (isDestroyed()) {
                                return;
                            }
                            ToastUtil.showToast(getActivity(), R.string.audio_download_error);
                            btnAudioControl.setEnabled(true);
                            // Unchecks the button again, because nothing will play.
                            btnAudioControl.toggle();
                        }
                    });
                }
            } else {
                // No cache path could be created, so the tap is undone with an error toast and a
                // toggle back to unchecked.
                ToastUtil.showToast(getActivity(), R.string.audio_download_error);
                btnAudioControl.toggle();
            }
        } else {
            startPlay(attachment.getPath());
        }

    }

    /**
     * The player is built only on the first call, with that call's path. Later calls reuse it and
     * only call play(), so their localUrl argument is not used.
     */
    private void startPlay(String localUrl) {
        if (audioControl == null) {
            audioControl = new SimplePlayer(localUrl);
            audioControl.listener = new PlayerCallback() {

                @Override
                public void onPlayerInit(int duration) {
                    // The progress bar's maximum is set to the player's duration, so later
                    // positions map straight onto it.
                    pbAudio.setMax(duration);
                }

                @Override
                public void onPlayStart() {
                }

                @Override
                public void onPlayStop(int position, int duration) {
                    // A stop within 80 of the end counts as finished and resets the bar. With
                    // duration 5000, position 4930 gives 5010 >= 5000, so the bar goes to 0;
                    // position 4900 gives 4980, so the bar stays at 4900.
                    int progress = position + 80 >= duration ? 0 : position;
                    pbAudio.setProgress(progress);
                    btnAudioControl.setChecked(false);
                }

                @Override
                public void onPlaying(int currentPosition, int duration) {
                    pbAudio.setProgress(currentPosition);
                }

                @Override
                public void onComplete(int totalDuration) {
                    pbAudio.setProgress(0);
                    btnAudioControl.setChecked(false);
                }

                @Override
                public void onPlayError() {
                    ToastUtil.showToast(getActivity(), getString(R.string.audio_play_error));
                    // Flips the button back to unchecked after the error toast, because playback
                    // did not start.
                    btnAudioControl.toggle();
                }
            };
        }
        audioControl.play();
    }

    /**
     * Converts the millisecond duration with DateUtil.toSeconds and shows it with a trailing
     * double quote, for example 12". A negative result clears the label instead.
     */
    private void setVoiceTime(long durationMillis) {
        long sec = DateUtil.toSeconds(durationMillis);
        if (sec >= 0) {
            tvAudioTime.setText(sec + "\"");
        } else {
            tvAudioTime.setText("");
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    /**
     * Adapts an audio attachment to the Downloader's Attachment interface. Size and remote URL
     * come from the attachment, and the destination is the cache path computed by the caller.
     */
    private static class AudioDownload implements Attachment {

        private AudioAttachment audio;
        private String localUrl;

        public AudioDownload(AudioAttachment audio, String localUrl) {
            this.audio = audio;
            this.localUrl = localUrl;
        }

        @Override
        public long getSize() {
            return audio.getSize();
        }

        @Override
        public String getLocalUrl() {
            return localUrl;
        }

        @Override
        public String getRemoteUrl() {
            return audio.getUrl();
        }
    }
}
