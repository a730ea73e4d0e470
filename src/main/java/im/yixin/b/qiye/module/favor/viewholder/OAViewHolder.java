/*
 * Shows a favorited OA item under the shared header as a head title and a title, both read from
 * the AppAideInfo attachment.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

/**
 * @描述 oa动态ViewHolder
 */

public class OAViewHolder extends BaseViewHolder {

    private TextView tvHead;

    private TextView tvTitle;

    @Override
    protected int getResId() {
        return R.layout.item_oa_favor;
    }

    @Override
    protected void inflate() {
        super.inflate();
        tvHead = (TextView) findView(R.id.name);
        tvTitle = (TextView) findView(R.id.title);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        AppAideInfo attach = this.<AppAideInfo>getAttach(data);
        // A null attachment empties both views so no text from an earlier refresh stays on the
        // row.
        if (null != attach) {
            tvHead.setText(attach.getHeadTitle());
            tvTitle.setText(attach.getTitle());
        } else {
            tvHead.setText("");
            tvTitle.setText("");
        }
    }
}
