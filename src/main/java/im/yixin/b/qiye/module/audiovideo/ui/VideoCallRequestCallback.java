package im.yixin.b.qiye.module.audiovideo.ui;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Result of placing a video call: on success the view keeps the call's data and shows the local
 * preview; a failure ends the call.
 */
public class VideoCallRequestCallback extends CallRequestCallback {

    private final VideoCallView view;

    public VideoCallRequestCallback(VideoCallView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onSuccess(AVChatData data) {
        super.onSuccess(data);
        view.cameraOpened = true;
        view.setPreviewVisible(true);
    }
}
