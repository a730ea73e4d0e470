/*
 * Shows a team notification message as a single text line, without an avatar. The text comes from
 * TeamNotificationHelper and is passed through MoonUtil to render expressions and tags inside the
 * TextView.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.widget.TextView;

import im.yixin.qiye.module.session.helper.TeamNotificationHelper;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.qiye.R;

/**
 * 会话窗口通知消息项，如"XXX已成为管理员"等
 */

public class NotificationViewHolder extends BaseMessageItem {

    protected TextView textView;

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected final boolean isAvatarHidden() {
        return true;
    }

    @Override
    protected final void bindViews() {
        textView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected final void bindContent() {
        String content = TeamNotificationHelper.getNotificationText(message);
        // The spans are aligned to the text bottom, as set by ImageSpan.ALIGN_BOTTOM.
        MoonUtil.identifyFaceExpressionAndATags(context, textView,
                content, ImageSpan.ALIGN_BOTTOM);
        // Without LinkMovementMethod, the TextView does not pass taps to clickable spans in its
        // text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
