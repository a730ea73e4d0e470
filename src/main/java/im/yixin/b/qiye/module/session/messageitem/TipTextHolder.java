/*
 * Shows tip messages as centred text with no avatar; the message content goes into the tip view,
 * or an empty string when there is none.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.R;

public class TipTextHolder extends BaseMessageItem {
    
    private TextView tipText;
    private LinearLayout tipContainer;

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_tip_text;
    }

    @Override
    protected void bindViews() {
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        tipContainer = (LinearLayout) view.findViewById(R.id.ll_tip_container);
    }

    @Override
    protected boolean isAvatarHidden() {
        return true;
    }

    @Override
    protected void bindContent() {
        // With empty content the text is cleared, so no earlier text stays in the view.
        if (!TextUtils.isEmpty(message.getContent())) {
            tipText.setText(message.getContent());
        } else {
            tipText.setText("");
        }
    }
}
