package im.yixin.b.qiye.module.audiovideo.ui;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Result of placing a call: on success the view keeps the call's data; a failure ends the call.
 */
public class CallRequestCallback implements AVChatCallback<AVChatData> {

    private final CallView view;

    public CallRequestCallback(CallView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(AVChatData data) {
        view.callData = data;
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
