/*
 * Shows a favorited third-party app item under the shared header as a title and content text, both
 * read from the AppAideInfo attachment.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.common.util.TextViewUtil;
import im.yixin.qiye.R;

/**
 * @描述 第三方应用 ViewHolder
 */

public class ThirdViewHolder extends BaseViewHolder {

    private TextView tvTitle;
    private TextView tvContent;

    @Override
    protected int getResId() {
        return R.layout.item_third_favor;
    }

    @Override
    protected void inflate() {
        super.inflate();
        tvTitle = (TextView) findView(R.id.title);
        tvContent = (TextView) findView(R.id.content);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        AppAideInfo attach = this.<AppAideInfo>getAttach(data);
        // Both start empty and stay empty when the attachment is null, so both views still go
        // through setTextOrHide in every case.
        String headTitle = "";
        String content = "";
        if (null != attach) {
            headTitle = attach.getHeadTitle();
            content = attach.getContent();
        }
        TextViewUtil.setTextOrHide(tvTitle, headTitle);
        TextViewUtil.setTextOrHide(tvContent, content);
    }
}
