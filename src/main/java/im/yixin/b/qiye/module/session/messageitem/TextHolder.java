/*
 * Binds text messages into a bubble whose background, padding and colours depend on direction.
 * Emoticons are converted first, then links are added. In mode 3, links come from linkifyAll with
 * no auto-link mask, long click is removed, and a tap is forwarded to selectBox. On devices where
 * LinkifyUtils reports a smart bar, URL and phone links are re-added to the span and underlined.
 * The class also holds a phone-number pattern and a preload hook that forces its static fields to
 * initialise.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;
import im.yixin.b.qiye.common.util.LinkifyUtils;
import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.qiye.common.util.ScreenUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHolder extends BaseMessageItem {

    private TextView bodyBackgroundView;

    public static int whiteColor = Color.WHITE;
    /**
     * Resolved at class initialisation from UserSession's context, so that context must be
     * available before the class is first used.
     */
    public static int linkColor = ContextCompat.getColor(UserSession.getContext(), R.color.link);

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected int getLeftBackgroundRes() {
        return 0;
    }

    @Override
    protected int getRightBackgroundRes() {
        return 0;
    }

    @Override
    protected void bindViews() {
        bodyBackgroundView = (TextView) findItemView(R.id.tv_nim_message_item_text_body_bg);
    }

    @Override
    protected void bindContent() {
        // Looked up on each bind rather than cached in bindViews.
        TextView textView = (TextView) findItemView(R.id.nim_message_item_text_body);

        if (isIncoming()) {
            textView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            // The wider 15 dp padding sits on the left for incoming and on the right for outgoing,
            // mirroring the selector.
            textView.setPadding(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(10.0F),
                    ScreenUtil.dpToPx(8.0F));
        } else {
            textView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            textView.setPadding(ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(15.0F),
                    ScreenUtil.dpToPx(8.0F));
        }

        textView.setTextColor(isIncoming() ? Color.BLACK : Color.WHITE);

        // The content is trimmed and its vertical tabs replaced before emoticon conversion;
        // getContent must not be null here.
        SpannableString span = MoonUtil.identifyFaceExpression(UserSession.getContext(), textView, StringUtils
                .replaceVerticalTab(message.getContent().trim()), ImageSpan.ALIGN_BASELINE);

        // Mode 3 turns the text into a selectable row.
        if (getMode() != 3) {
            textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            textView.setText(LinkSpans.linkifyLinks(context, span));
            textView.setOnLongClickListener(longClickListener);
            textView.setOnClickListener(null);
        } else {
            textView.setAutoLinkMask(0);
            textView.setText(LinkSpans.linkifyAll(context, span));
            textView.setOnLongClickListener(null);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the text toggles selection through selectBox.
                    selectBox.performClick();
                }
            });
        }
        textView.setLinkTextColor(isIncoming() ? linkColor : whiteColor);

        // When this block runs, span replaces the linkified text set above, with tel: and http(s)
        // links underlined; other link schemes get no underline.
        if (LinkifyUtils.hasSmartBar() && span != null) {
            Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            // 取得所有链接地址
            URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
            for (URLSpan url : urls) {
                int start = span.getSpanStart(url);
                int end = span.getSpanEnd(url);
                if (url.getURL().startsWith("tel:")) {
                    UnderlineSpan uNum = new UnderlineSpan();
                    span.setSpan(uNum, start, end, 0);
                } else if (url.getURL().startsWith("http://") || url.getURL().startsWith("https://")) {
                    UnderlineSpan uURL = new UnderlineSpan();
                    span.setSpan(uURL, start, end, 0);
                }
            }
            textView.setText(span);
        }
    }

    /**
     * Optional leading plus signs, 3–7 digits, an optional dash or space, 2–7 digits, another
     * optional separator, then 2–7 digits. "138-1234-5678" matches; "123456" does not, since at
     * least 7 digits are needed.
     */
    public static final Pattern phonePattern = Pattern.compile("(\\+)*\\d{3,7}([\\-\\ ]{0,1})\\d{2,7}([\\-\\ ]{0,1})\\d{2,7}");

    public static boolean isPhoneNumber(String phoneNumber) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        Matcher matcher = phonePattern.matcher(phoneNumber);
        return matcher.matches();
    }

    // 调用此方法会触发类的静态字段初始化
    public static void preload() {
    }

}
