/*
 * Shows a bundle of forwarded chat messages as a title card with a short text preview. A click
 * opens MergeMsgDetailActivity for the whole message.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.widget.TextView;

import im.yixin.b.qiye.module.session.activity.MergeMsgDetailActivity;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

public final class MergeMsgViewHolder2 extends BaseMessageItem {

    private MergeMsgsInfo mergeMsgs;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_merge;
    }

    @Override
    protected void bindViews() {
        titleView = (TextView) findItemView(R.id.merge_title);
        contentView = (TextView) findItemView(R.id.merge_content);
    }

    @Override
    protected void bindContent() {
        MergeMsgsMessage attachment = (MergeMsgsMessage) message.getAttachment();
        // Stored so the bound data is kept with the holder; the click passes the message itself,
        // not this field.
        mergeMsgs = attachment.mergeMsgs;

        // The bundle's title is followed by the fixed suffix 的聊天记录.
        titleView.setText(mergeMsgs.getTitle() + "的聊天记录");
        // The generated preview is trimmed so leading or trailing whitespace doesn't appear in the
        // card.
        contentView.setText(mergeMsgs.genMsgsThumb().trim());
    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected void onContentClick() {
        if (message != null) {
            MergeMsgDetailActivity.startWithMessage(context, message);
        }
    }
}
