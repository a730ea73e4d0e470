/*
 * Renders a work-log card from the WorkLogItem attachment's WorkLogModel: a title, a remark, one
 * line per form entry, and a detail panel shown when a mobile URL exists. bindContent stores the
 * model in workLog, which onContentClick reads to open that URL in WebViewActivity.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.session.attachment.WorkLogItem;
import im.yixin.b.qiye.module.session.model.WorkLogModel;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;

import java.util.List;

public class WorkLogMessageItem extends BaseMessageItem {

    private TextView titleText;
    private TextView remarkText;
    private LinearLayout formsContainer;
    private RelativeLayout detailPanel;

    /**
     * Set on each bindContent, possibly to null; onContentClick treats null as nothing to open.
     */
    private WorkLogModel workLog;

    @Override
    protected final void bindViews() {
        titleText = (TextView) findItemView(R.id.title);
        remarkText = (TextView) findItemView(R.id.remark);
        formsContainer = (LinearLayout) findItemView(R.id.forms_container);
        detailPanel = (RelativeLayout) findItemView(R.id.detail_panel);
    }

    @Override
    protected final void bindContent() {
        workLog = ((WorkLogItem) message.getAttachment()).workLog;
        // A missing model clears every view and hides the forms and the detail panel, so text from
        // an earlier message does not remain.
        if (workLog == null) {
            titleText.setText(null);
            remarkText.setText(null);
            if (formsContainer != null) {
                formsContainer.removeAllViews();
                formsContainer.setVisibility(View.GONE);
            }
            detailPanel.setVisibility(View.GONE);
            return;
        }

        titleText.setText(workLog.getTitle());
        // formsContainer can be null, hence the check. Rows are rebuilt on each bind as grey 10sp
        // single lines, ellipsized at the end, with a 4dp top margin.
        if (formsContainer != null) {
            formsContainer.removeAllViews();
            if (workLog.getForm() == null || workLog.getForm().size() == 0) {
                formsContainer.setVisibility(View.GONE);
            } else {
                formsContainer.setVisibility(View.VISIBLE);
                List<String> form = workLog.getForm();
                formsContainer.setVisibility(form.size() == 0 ? View.GONE : View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, ScreenUtil.dpToPx(4), 0, 0);
                for (String item : form) {
                    TextView textView = new TextView(context);
                    textView.setSingleLine();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    textView.setTextColor(Color.parseColor("#666666"));
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(item);
                    formsContainer.addView(textView, params);
                }
            }
        }

        remarkText.setText(workLog.getRemark());
        // The panel is visible exactly when a tap will act, since onContentClick returns early on
        // an empty URL.
        detailPanel.setVisibility(TextUtils.isEmpty(workLog.getMobileUrl()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected final void onContentClick() {
        if (workLog == null || TextUtils.isEmpty(workLog.getMobileUrl())) {
            return;
        }

        // The true flag and the model's app id are passed to WebViewActivity.startApp, the same
        // call the app-helper item makes.
        WebViewActivity.startApp(context, workLog.getMobileUrl(), true, workLog.getAppId());
    }

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.message_item_work_log;
    }

    @Override
    protected final int getRightBackgroundRes() {
        // Outgoing work-log cards use file_transport_right as their right-side background.
        return R.drawable.file_transport_right;
    }

}
