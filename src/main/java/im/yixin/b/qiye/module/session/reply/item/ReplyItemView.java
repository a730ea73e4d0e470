/*
 * Chat bubble for a reply message: it shows the quoted user's display name and quoted text above
 * the reply's own text, with face expressions rendered in both. Binding reads the ReplyAttachment
 * from the message, chooses link or plain text handling by mode, sets the underline span between
 * the two texts and wires the locate icon to the session adapter's reply listener. blinkHighlight
 * lets callers flash the bubble.
 */
package im.yixin.b.qiye.module.session.reply.item;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.b.qiye.common.util.LinkifyUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.session.messageitem.BaseMessageItem;
import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * 消息回复气泡
 */
public final class ReplyItemView extends BaseMessageItem {
    private ImageView replyIcon;
    private TextView nickName;
    private TextView contentView;
    private TextView replyContentView;
    private RelativeLayout lineLayout;

    @Override
    protected void bindViews() {
        replyIcon = (ImageView) findItemView(R.id.iv_reply_msg_location);
        nickName = (TextView) findItemView(R.id.tv_user_nick_name);
        contentView = (TextView) findItemView(R.id.tv_msg_content);
        replyContentView = (TextView) findItemView(R.id.tv_msg_reply_content);
        lineLayout = (RelativeLayout) findItemView(R.id.rl_line);
    }

    @Override
    protected void bindContent() {
        // Without a message or attachment nothing is bound, and the views keep whatever they
        // showed before.
        if (message == null || message.getAttachment() == null) {
            return;
        }

        // Incoming bubbles use black text and outgoing ones white; the link colors set below
        // follow the same split.
        this.contentView.setTextColor(isIncoming() ? Color.BLACK : Color.WHITE);
        this.replyContentView.setTextColor(isIncoming() ? Color.BLACK : Color.WHITE);
        this.nickName.setTextColor(isIncoming() ? Color.BLACK : Color.WHITE);
        SpannableString contentSpannable = MoonUtil.identifyFaceExpression(context, contentView,
                StringUtils.replaceVerticalTab(message.getContent().trim()), ImageSpan.ALIGN_BASELINE);

        // getDisplayText also sets the nickname view, so the nickname is refreshed each time the
        // quote is built.
        SpannableString quoteText = MoonUtil.identifyFaceExpression(context, replyContentView, getDisplayText(message),
                ImageSpan.ALIGN_BASELINE);

        // In mode 3 links are turned off, and a tap on either text selects the item instead.
        boolean linksEnabled = getMode() != 3;

        if (linksEnabled) {
            setLinkText(replyContentView, quoteText);
            setLinkText(contentView, contentSpannable);
        } else {
            setPlainText(replyContentView, quoteText);
            setPlainText(contentView, contentSpannable);
        }

        replyContentView.setLinkTextColor(isIncoming() ? LinkSpans.greenColor : LinkSpans.whiteColor);
        contentView.setLinkTextColor(isIncoming() ? LinkSpans.greenColor : LinkSpans.whiteColor);

        // 处理下划线size
        RelativeLayout.LayoutParams lineLayoutPs = (RelativeLayout.LayoutParams) lineLayout.getLayoutParams();
        lineLayoutPs.alignWithParent = false;
        // The line always starts at the left of the reply text. Its right edge follows the quote
        // only when the quote is longer than the reply and over 7 characters: a 10-character quote
        // over a 5-character reply aligns with the quote, while a 6-character quote over a
        // 3-character reply aligns with the reply. addRule replaces an earlier anchor for the same
        // verb, so binding again does not stack rules.
        lineLayoutPs.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
        if (replyContentView.getText().length() > contentView.getText().length() && replyContentView.getText().length() > 7) {
            lineLayoutPs.addRule(RelativeLayout.ALIGN_RIGHT, replyContentView.getId());
        } else {
            lineLayoutPs.addRule(RelativeLayout.ALIGN_RIGHT, contentView.getId());
        }

        lineLayout.setLayoutParams(lineLayoutPs);

        // When hasSmartBar is true, both texts are set again with links and underlines added,
        // replacing the text set above.
        if (LinkifyUtils.hasSmartBar()) {
            if (quoteText != null) {
                replyContentView.setText(LinkifyUtils.addLinksAndUnderline(quoteText));
            }
            if (contentSpannable != null) {
                contentView.setText(LinkifyUtils.addLinksAndUnderline(contentSpannable));
            }
        }

        replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this message to the reply listener held by the session adapter.
                getSessionAdapter().replyListener.onReplyLocationClick(message);
            }
        });
    }

    private String getDisplayText(IMMessage message) {
        // Returns null when there is no attachment. Otherwise the attachment is cast to
        // ReplyAttachment, so it must be of that type.
        if (message == null || message.getAttachment() == null) {
            return null;
        }

        RepliedMessage repliedMessage = ((ReplyAttachment) message.getAttachment()).repliedMessage;
        // The nickname is resolved through the team cache from the session id and the replied
        // user's id in field a.
        this.nickName.setText(TeamCache.getInstance().
                getDisplayName(message.getSessionId(), repliedMessage.a));
        return StringUtils.replaceVerticalTab(repliedMessage.b);
    }

    private void setLinkText(TextView textView, SpannableString spannableString) {
        // Auto links cover web addresses, phone numbers and map addresses. The view keeps the
        // item's long-click listener and drops any tap handler left by setPlainText.
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        textView.setText(LinkSpans.linkifyLinks(context, spannableString));
        textView.setOnLongClickListener(longClickListener);
        textView.setOnClickListener(null);
    }

    private void setPlainText(TextView textView, SpannableString spannableString) {
        textView.setAutoLinkMask(0);
        // Plain mode clears auto links and the long-click listener and forwards a tap to the
        // selection box.
        textView.setText(LinkSpans.linkifyAll(context, spannableString));
        textView.setOnLongClickListener(null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBox.performClick();
            }
        });
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_team_reply;
    }

    public void blinkHighlight() {
        if (this.contentLayout != null) {
            // Fades from opaque to clear over 300 ms and repeats 4 times, giving 5 runs and about
            // 1.5 s in all. Without fill-after, the bubble returns to full opacity at the end.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(false);
            alphaAnimation.setRepeatCount(4);
            this.contentLayout.startAnimation(alphaAnimation);
        }
    }

}
