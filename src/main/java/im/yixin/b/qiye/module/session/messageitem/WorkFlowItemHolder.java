/*
 * Renders a work-flow card in the message list. bindContent reads the WorkFlowModel carried by the
 * message's WorkFlowItem attachment, picks an icon by flow type, sets the title and rebuilds the
 * detail area. onContentClick opens the flow's link in the web view. The detail area shows a fixed
 * action line for type 2, a placeholder for an empty detail list, or up to three key/value rows.
 * The card uses its own body layout, hides the avatar and takes no horizontal margin.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.session.attachment.WorkFlowItem;
import im.yixin.b.qiye.module.session.model.FlowDetailItem;
import im.yixin.b.qiye.module.session.model.WorkFlowModel;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;

import java.util.List;

public class WorkFlowItemHolder extends BaseMessageItem {
    private ImageView iconView;
    private TextView titleView;
    private LinearLayout detailLayout;

    @Override
    protected final void bindViews() {

        iconView = (ImageView) findItemView(R.id.icon);
        titleView = (TextView) findItemView(R.id.title);
        detailLayout = (LinearLayout) findItemView(R.id.detail);
    }

    @Override
    protected final void onContentClick() {
        super.onContentClick();

        // The attachment is cast without a check, so this holder must only be bound to messages
        // whose attachment is a WorkFlowItem.
        WorkFlowModel genericFlow = ((WorkFlowItem) message.getAttachment()).workFlow;
        WebViewActivity.start(context, genericFlow.getLink());

    }

    @Override
    protected final void bindContent() {

        WorkFlowModel genericFlow = ((WorkFlowItem) message.getAttachment()).workFlow;
        // Types 1 and 2 get their own icons; every other type keeps the generic square icon.
        int iconRes = R.drawable.ic_workflow_square;
        switch (genericFlow.getType()) {
            case 1:
                iconRes = R.drawable.ic_duban;
                break;
            case 2:
                iconRes = R.drawable.ic_duban_remind;
                break;
        }
        iconView.setImageResource(iconRes);
        titleView.setText(genericFlow.getTitle());

        // Rows are cleared first so a reused holder does not keep rows from the previous message.
        detailLayout.removeAllViews();

        // Type 2 gets one gray line with fixed action text and a trailing arrow in place of detail
        // rows.
        if (genericFlow.getType() == 2) {
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray9));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tel_arrow, 0);
            textView.setText("马上处理");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = ScreenUtil.dpToPx(1);
            detailLayout.addView(textView, layoutParams);
        }else {
            List<FlowDetailItem> detail = genericFlow.getDetail();
            // A null list leaves the area empty after the clear above, while an empty list gets
            // the placeholder line.
            if (detail == null) {
                return;
            }
            if (detail.isEmpty()) {
                TextView textView = new TextView(context);
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                textView.setTextColor(ContextCompat.getColor(context, R.color.gray9));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText("[内容]");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = ScreenUtil.dpToPx(1);
                detailLayout.addView(textView, layoutParams);
            } else {
                // show at most the first three entries
                List<FlowDetailItem> detailItems = detail.size() > 3 ? detail.subList(0, 3) : detail;
                // With five entries, subList(0, 3) yields rows for the first three; three or fewer
                // are all shown.
                for (FlowDetailItem item : detailItems) {
                    // Inflating with the parent but not attaching gives the row the LinearLayout
                    // params from its layout file, which the cast below relies on before the top
                    // margin is set.
                    View view = LayoutInflater.from(context).inflate(R.layout.item_work_flow,
                            detailLayout, false);
                    TextView leftView = (TextView) view.findViewById(R.id.tv_left);
                    leftView.setText(item.getKey());
                    TextView rightView = (TextView) view.findViewById(R.id.tv_right);
                    rightView.setText(item.getValue());
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.topMargin = ScreenUtil.dpToPx(1);
                    detailLayout.addView(view, layoutParams);
                }
            }
        }

    }

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.message_item_work_flow;
    }

    @Override
    protected final boolean isAvatarHidden() {
        return true;
    }

    @Override
    protected final int getHorizontalMargin() {
        return 0;
    }
}
