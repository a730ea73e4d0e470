/*
 * Holds the state a new-message tip needs: the message list view, its backing messages, a Handler
 * and the tip view. Other classes in this package read these directly through package-private
 * fields. tipView is not assigned in this class, so it must be set before hideTask or a tip click
 * runs.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.listview.MessageListView;

import java.util.List;

public final class NewMessageTip {

    Context context;

    View anchorView;
    MessageListView messageList;
    Handler handler;
    List<IMMessage> messages;
    View tipView;
    TextView textView;
    HeadImageView avatar;
    IMMessage message = null;

    public NewMessageTip(Context context, View anchorView,
                                MessageListView messageList, Handler handler,
                                List<IMMessage> messages) {
        this.context = context;
        this.anchorView = anchorView;
        this.messageList = messageList;
        this.handler = handler;
        this.messages = messages;
    }

    /**
     * Hides the tip when run; it can be posted on the stored Handler for a delayed hide.
     */
    Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            tipView.setVisibility(View.GONE);
        }
    };

}
