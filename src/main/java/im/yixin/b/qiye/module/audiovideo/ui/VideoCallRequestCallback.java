package im.yixin.b.qiye.module.audiovideo.ui;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Result of placing a video call: on success the view keeps the call's data and shows the local
 * preview; a failure ends the call.
 */
public class VideoCallRequestCallback implements AVChatCallback<AVChatData> {

    private final VideoCallView view;

    public VideoCallRequestCallback(VideoCallView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(AVChatData data) {
        view.callData = data;
        view.cameraOpened = true;
        view.setPreviewVisible(true);
    }

    @Override
    public void onFailed(int code) {
        view.callController.reportFailure(code);
    }

    @Override
    public void onException(Throwable exception) {
        view.callController.reportFailure(-1);
    }
}
