package im.yixin.b.qiye.module.webview;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.input.InputPanelCallback;
import im.yixin.qiye.module.session.helper.MessageSender;

/**
 * Input panel callback for forwarding from screens that have no chat input: a forwarded message is
 * sent directly, and there is no panel to collapse or expand.
 */
public class TransferProxy implements InputPanelCallback {

    @Override
    public boolean sendMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        MessageSender.sendMessage(message);
        return true;
    }

    @Override
    public void shouldCollapseInputPanel() {
    }

    @Override
    public void onInputPanelExpand() {
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }
}
