/*
 * Gives an empty body to every AVChatStateObserver callback, so a subclass or anonymous instance
 * can override only the events it needs and still satisfy the interface. No method keeps state or
 * calls anything else. The void callbacks do nothing, and the two frame-filter callbacks return
 * false. Because nothing here is abstract, any callback a subclass does not override simply drops
 * its event.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.model;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;

/**
 * 音视频通话状态监听适配器
 */

public  class AvChatStateAdapter implements AVChatStateObserver {

        @Override
        public void onJoinedChannel(int i, String s, String s1, int i2) {

        }

        @Override
        public void onLeaveChannel() {

        }

        @Override
        public void onUserJoined(String s) {

        }

        @Override
        public void onUserLeave(String s, int i) {

        }

        @Override
        public void onCallEstablished() {

        }

        @Override
        public void onAudioRecordingCompletion(String s) {

        }

        @Override
        public void onAVRecordingCompletion(String s, String s1) {

        }

        @Override
        public void onLowStorageSpaceWarning(long sizeLimit) {

        }

        @Override
        public void onAudioMixingEvent(int i) {

        }

        @Override
        public void onAudioDeviceChanged(int currentAudioDevice) {

        }

        @Override
        public void onSessionStats(AVChatSessionStats avChatSessionStats) {

        }

        /**
         * Returns false without touching the audio frame; a subclass that needs to inspect or
         * alter frames has to override this.
         */
        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
            return false;
        }

        @Override
        public void onAudioMixingProgressUpdated(long progress, long duration) {

        }

        @Override
        public void onDisconnectServer(int i) {

        }

        @Override
        public void onNetworkQuality(String s, int i, AVChatNetworkStats avChatNetworkStats) {

        }

        @Override
        public void onFirstVideoFrameRendered(String userId) {

        }

        @Override
        public void onDeviceEvent(int code, String desc) {

        }

        @Override
        public void onVideoFpsReported(String account, int fps) {

        }

        @Override
        public void onFirstVideoFrameAvailable(String s) {

        }

        /**
         * Like the audio filter: the video frame is left untouched and false is returned, whatever
         * the boolean argument.
         */
        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
            return false;
        }

        @Override
        public void onVideoFrameResolutionChanged(String s, int i, int i2, int i1) {

        }

        @Override
        public void onTakeSnapshotResult(String accountId, boolean success, String filePath) {

        }


        @Override
        public void onLiveEvent(int bandMode) {

        }

        @Override
        public void onConnectionTypeChanged(int netType) {

        }

        /**
         * The speakers map and mixedEnergy are discarded here; only an overriding subclass sees
         * them.
         */
        @Override
        public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {

        }

        @Override
        public void onProtocolIncompatible(int status) {

        }
}
