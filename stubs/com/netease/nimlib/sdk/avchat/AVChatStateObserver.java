// Stands in for the NetEase IM SDK (NIM): the call state callbacks.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;

public interface AVChatStateObserver {
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onLeaveChannel();

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onCallEstablished();

    void onAudioRecordingCompletion(String filePath);

    void onAVRecordingCompletion(String account, String filePath);

    void onLowStorageSpaceWarning(long availableSize);

    void onAudioMixingEvent(int event);

    void onAudioDeviceChanged(int device);

    void onSessionStats(AVChatSessionStats stats);

    boolean onAudioFrameFilter(AVChatAudioFrame frame);

    void onAudioMixingProgressUpdated(long progress, long duration);

    void onDisconnectServer(int code);

    void onNetworkQuality(String account, int quality, AVChatNetworkStats stats);

    void onFirstVideoFrameRendered(String account);

    void onDeviceEvent(int code, String desc);

    void onVideoFpsReported(String account, int fps);

    void onFirstVideoFrameAvailable(String account);

    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);

    void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    void onTakeSnapshotResult(String account, boolean success, String filePath);

    void onLiveEvent(int event);

    void onConnectionTypeChanged(int netType);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onProtocolIncompatible(int status);
}
