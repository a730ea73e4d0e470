package im.yixin.b.qiye.module.session.input.tip;

import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Iterator;
import java.util.List;

import im.yixin.b.qiye.module.session.attachment.AbstractAppAideMessage;
import im.yixin.b.qiye.module.session.fragment.AppAideFragment;
import im.yixin.b.qiye.module.session.input.SessionContext;

/**
 * 应用小助手会话的消息列表：可只显示某一个应用的消息（filterAppId 为空时显示全部）
 */
public final class AppAideInputPanel extends MessageView {

    public String filterAppId;

    public AppAideInputPanel(SessionContext sessionContext, View rootView, AppAideFragment fragment) {
        super(sessionContext, rootView, false, false);
    }

    @Override
    boolean shouldShowTip(List<IMMessage> filteredMessages, IMMessage lastReadMessage) {
        return false;
    }

    /**
     * 只显示该应用的消息；null 显示全部
     */
    public void setFilterAppId(String appId) {
        this.filterAppId = appId;
        reloadMessages();
    }

    /**
     * 新到的应用消息；不属于当前筛选的应用时不显示
     */
    public void addMessage(SessionContext sessionContext, IMMessage message, boolean scroll) {
        if (!accept(message)) {
            return;
        }
        addMessage(message);
        if (scroll) {
            scrollToBottom();
        }
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(filterAppId)) {
            Iterator<IMMessage> it = messages.iterator();
            while (it.hasNext()) {
                IMMessage m = it.next();
                if (!accept(m)) {
                    it.remove();
                }
            }
        }
        super.refresh();
    }

    private boolean accept(IMMessage message) {
        if (TextUtils.isEmpty(filterAppId)) {
            return true;
        }
        if (message.getAttachment() instanceof AbstractAppAideMessage) {
            AbstractAppAideMessage attachment = (AbstractAppAideMessage) message.getAttachment();
            return attachment.getInfo() != null && TextUtils.equals(filterAppId, attachment.getInfo().getAppId());
        }
        return false;
    }
}
