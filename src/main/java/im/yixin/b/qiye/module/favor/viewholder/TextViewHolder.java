/*
 * Shows a favorited text message under the shared header. The message text passes through
 * MoonUtil.identifyFaceExpression and then LinkSpans.linkifyLinks, and the resulting spannable is
 * set on the single content view.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.text.SpannableString;
import android.widget.TextView;

import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.qiye.R;

/**
 * 文本消息ViewHolder
 */

public class TextViewHolder extends BaseViewHolder {

    private TextView tvContent;

    @Override
    protected int getResId() {
        return R.layout.item_text_favor;
    }


    @Override
    protected void inflate() {
        super.inflate();
        this.tvContent = (TextView) findView(R.id.content);
    }


    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        TextAttach attach = this.<TextAttach>getAttach(data);
        // linkifyLinks takes the spannable returned by this call as its input, so the two run in
        // this fixed order.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(context, tvContent, attach.getMsg(), 0);
        spannableString = LinkSpans.linkifyLinks(context, spannableString);
        tvContent.setText(spannableString);
    }
}
