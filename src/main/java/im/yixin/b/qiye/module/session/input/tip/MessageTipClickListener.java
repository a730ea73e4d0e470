/*
 * On a tip click, finds the target message in the owner's list and scrolls there, with a second
 * scroll when that one completes. The tip is hidden in every case.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;

final class MessageTipClickListener implements View.OnClickListener {

    final NewMessageTip owner;
    final IMMessage target;

    MessageTipClickListener(NewMessageTip owner, IMMessage target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        if (owner.messages != null) {
            int lastId = owner.messages.indexOf(target);

            // A message that is no longer in the list gives -1, so nothing scrolls but the tip
            // still hides.
            if (lastId >= 0) {
                ListViewHelper.scrollToPosition(owner.messageList, lastId, 0, new ScrollToMessageCallback(owner, lastId));
            }
        }
        owner.tipView.setVisibility(View.GONE);
    }

}
