/*
 * Placeholder row for unrecognised messages: a fixed layout with no bound views or content, using
 * the file_transport_right background on the right side.
 */
package im.yixin.b.qiye.module.session.messageitem;

import im.yixin.qiye.R;

/**
 * 未知消息
 */
public class UnknownHolder extends BaseMessageItem {

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected void bindContent() {
    }
}
