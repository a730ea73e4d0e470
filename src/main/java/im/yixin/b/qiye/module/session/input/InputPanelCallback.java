/*
 * Host-side hooks the input panel relies on to send messages, track panel expansion and ask
 * whether long press is allowed.
 */
package im.yixin.b.qiye.module.session.input;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface InputPanelCallback {

    boolean sendMessage(IMMessage message);

    void shouldCollapseInputPanel();

    void onInputPanelExpand();

    boolean isLongClickEnabled();
}
