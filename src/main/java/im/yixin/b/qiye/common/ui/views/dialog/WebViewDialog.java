/*
 * Full-screen dialog that shows a titled web page at a fixed panel size, with up to two buttons
 * below. Callers fill the public title, url, button text and listener fields before the first
 * show. onCreate reads them once, so later changes do not reach the views. Any part whose text is
 * empty is hidden.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.webview.WebViewConfig;
import im.yixin.qiye.R;

public final class WebViewDialog extends Dialog {
    private Context context;

    private View titleBar;

    private TextView titleView;

    private WebView webView;

    private Button positiveButton;

    private Button negativeButton;

    private View divider;

    public String title;

    public String url;

    public String positiveText;

    public String negativeText;

    public View.OnClickListener positiveListener;

    public View.OnClickListener negativeListener;

    public WebViewDialog(@NonNull Context context) {
        this(context, (byte) 0);
    }

    private WebViewDialog(@NonNull Context context, byte ignore) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        // The window is stretched to the full screen; the visible panel is sized separately in
        // onCreate.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_webview);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.easy_alert_dialog_layout);

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // The panel is fixed at 315 by 435 dp, converted to pixels for the current screen.
        params.width = ScreenUtil.dpToPx(315.0F);
        params.height = ScreenUtil.dpToPx(435.0F);
        rootView.setLayoutParams(params);

        titleBar = findViewById(R.id.easy_dialog_title_view);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);

        // Visibility is set both ways here, so an empty or null title hides the whole title bar.
        if (TextUtils.isEmpty(title)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        webView = (WebView) findViewById(R.id.easy_dialog_web_view);
        // Settings are applied before loading, so the page loads with them; an empty or null url
        // loads nothing.
        WebViewConfig.setWebSettings(context, webView.getSettings());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        View bottomView = findViewById(R.id.easy_dialog_bottom_root);
        // The button bar is hidden only when both button texts are empty.
        if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.fn_green));
            positiveButton.setText(positiveText);
            // The listener is passed through unchanged and this class adds no dismissal, so the
            // listener must close the dialog if it should close.
            positiveButton.setOnClickListener(positiveListener);
        }

        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        divider = findViewById(R.id.easy_dialog_btn_divide_view);

        // The divider follows the negative button, so with only a positive button no divider is
        // drawn.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            negativeButton.setTextColor(context.getResources().getColor(R.color.gray_a1a1a1));
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
        }
    }
}
