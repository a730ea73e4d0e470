/*
 * Turns a tap on a TextView link into a callback. When the finger lifts, it maps the touch point
 * to a character offset and takes the first URLSpan at that offset. A tel: link whose number fits
 * the pattern goes to onPhoneNumberClick, and every other link goes to onLinkClick.
 */
package im.yixin.qiye.module.session.helper;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Pattern;

public abstract class PhoneLinkMovement extends LinkMovementMethod {
    /**
     * Needs at least seven digits in three groups, with an optional single dash or space between
     * groups; "138 1234 5678" matches, "12345" fails.
     */
    public static final Pattern pattern = Pattern.compile("(\\+)*\\d{3,7}([\\-\\ ]{0,1})\\d{2,7}([\\-\\ ]{0,1})\\d{2,7}");

    public static boolean isMobile(String str) {
        return pattern.matcher(str).matches();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Convert to layout coordinates so padded or scrolled text resolves to the right
            // offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                if (link[0].getURL().indexOf("tel:") != -1) {
                    final String phone = link[0].getURL().replace("tel:", "").trim();
                    if (isMobile(phone)) {
                        onPhoneNumberClick(phone);
                    } else {
                        onLinkClick(link[0].getURL());
                    }
                }else {
                    onLinkClick(link[0].getURL());
                }
            }
            // The lift is consumed even when no link lies beneath it.
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public abstract void onPhoneNumberClick(String phone);
    public abstract void onLinkClick(String url);
}
