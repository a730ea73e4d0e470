/*
 * Full-screen loading dialog showing an optional spinner, icon and message. The constructor only
 * stores the public fields. onCreate finds the views and applies the fields through the three
 * update methods, which callers can also call after changing a field to refresh a created dialog.
 * With autoDismiss set, the dialog closes itself about one second after it is shown, and
 * DismissIfShowingTask can be posted to close it only while it is showing.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.TrigleLoadingView;
import im.yixin.qiye.R;

public final class ProgressDialog extends Dialog {

    private Context context;
    private int layoutResId;
    private TextView messageView;
    public String message;
    public Drawable icon;
    private ImageView iconView;
    private TrigleLoadingView loadingView;
    public boolean showLoading = true;
    private boolean autoDismiss;

    private ProgressDialog(Context context) {
        super(context, R.style.easy_dialog_style);
        this.context = context;
        // The window is stretched to fill the screen in both directions before any content is set.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        layoutResId = R.layout.nim_easy_progress_dialog;
    }

    public ProgressDialog(Context context, boolean showLoading, Drawable icon, String message, boolean autoDismiss) {
        this(context);
        this.message = message;
        this.showLoading = showLoading;
        this.icon = icon;
        this.autoDismiss = autoDismiss;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        messageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
        iconView = (ImageView) findViewById(R.id.load_icon);
        loadingView = (TrigleLoadingView) findViewById(R.id.easy_progress_bar);
        updateMessage();
        updateIcon();
        updateLoadingView();
        // Each time the show listener fires, it posts a dismissal 1000 ms later on the window's
        // decor view.
        if (autoDismiss) {
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    final Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    };

                    //show完成1s后，自动退出
                    getWindow().getDecorView().postDelayed(task, 1000);

                }
            });
        }
    }

    /**
     * Before onCreate the view is null and these update methods do nothing; the field value is
     * applied once the views are created.
     */
    public void updateLoadingView() {
        if (loadingView != null) {
            if (showLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public void updateIcon() {
        if (iconView != null) {
            // A null icon hides the icon view.
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void updateMessage() {
        // An empty or null message leaves the message view's visibility as the layout sets it;
        // this method can only show it.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
