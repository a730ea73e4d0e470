/*
 * When the first scroll to a message completes, scrolls again to two rows past it, passing the
 * list's current height as the offset.
 */
package im.yixin.b.qiye.module.session.input.tip;

import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;

final class ScrollToMessageCallback implements ListViewHelper.ScrollCallback {

    final NewMessageTip owner;
    final int index;

    ScrollToMessageCallback(NewMessageTip owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onComplete() {
        ListViewHelper.scrollToPosition(owner.messageList, index + 2, owner.messageList.getHeight(), null);
    }

}
