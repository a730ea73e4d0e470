/*
 * Message view variant that never shows a tip, because shouldShowTip always returns false. The
 * second constructor binds a single message and passes fixed flags, true then false, to the
 * parent.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.input.SessionContext;

import java.util.List;

public final class DefaultMessageItem extends MessageView {

    public DefaultMessageItem(SessionContext sessionContext, View view, boolean showReadReceipt, boolean recordOnly) {
        super(sessionContext, view, showReadReceipt, recordOnly);
    }

    public DefaultMessageItem(SessionContext sessionContext, View view, IMMessage message) {
        super(sessionContext, view, message, true, false);
    }

    @Override
    final boolean shouldShowTip(List<IMMessage> filteredMessages, IMMessage lastReadMessage) {
        return false;
    }
}
