/*
 * Shows a favorited bundle of merged messages as a preview of its first entries. refresh clears
 * the container and reads the MergeMsgsInfo attachment. It then inflates one favor_item_merge row
 * for each entry shown, and fillData writes that entry's label and preview text into the row.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.module.session.helper.MergeMsgUtils;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

import java.util.List;

/**
 * @描述 合并消息ViewHolder
 */
public class MergeMsgViewHolder extends BaseViewHolder {

    private LinearLayout mContentContainer;

    @Override
    protected int getResId() {
        return R.layout.item_merge_msg;
    }

    @Override
    protected void inflate() {
        super.inflate();
        mContentContainer = (LinearLayout) findView(R.id.content_container);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        // Cleared before the empty check, so a favor with no entries leaves the container empty
        // rather than holding rows added by an earlier refresh.
        mContentContainer.removeAllViews();
        MergeMsgsInfo mergeMsgsInfo = getAttach(data);
        if (mergeMsgsInfo.getData() == null || mergeMsgsInfo.getData().isEmpty())
            return;
        List<MergeMsg> msgs = mergeMsgsInfo.getData();
        // Caps the preview at two rows: 5 entries give 2 rows, 1 entry gives 1.
        int len = msgs.size() > 2 ? 2 : msgs.size();
        for (int i = 0; i < len; i++) {
            View child = LayoutInflater.from(context).inflate(R.layout.favor_item_merge, mContentContainer, false);
            fillData(child, msgs.get(i));
            // Only rows after the first get a 14dp top margin, which spaces the entries without a
            // gap above the first. Inflating with the container as parent, without attaching,
            // gives the child LinearLayout.LayoutParams, which this cast relies on.
            if (i != 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.topMargin = ScreenUtil.dpToPx(14.0f);
                child.setLayoutParams(lp);
            }
            mContentContainer.addView(child);
        }
    }

    /**
     * The label is getNa() followed by a colon. The preview text comes from MergeMsgUtils and goes
     * through MoonUtil.identifyFaceExpression; an empty preview writes an empty string instead.
     */
    private void fillData(View it, MergeMsg mergeMsg) {
        TextView key = (TextView) it.findViewById(R.id.key);
        key.setText(mergeMsg.getNa() + ":");

        TextView value = (TextView) it.findViewById(R.id.value);

        String previewText = MergeMsgUtils.toPreviewText(mergeMsg);

        if (!TextUtils.isEmpty(previewText)) {
            MoonUtil.identifyFaceExpression(context, value, previewText, 0);
        } else {
            value.setText("");
        }
    }
}
