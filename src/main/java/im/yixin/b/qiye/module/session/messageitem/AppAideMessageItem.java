/*
 * Renders an app-helper card from the message's AppAideMessage attachment: a title, an optional
 * sub-title and body, one ellipsized line per form entry, an optional image, and a detail panel
 * shown only when a mobile URL exists. bindContent stores the attachment's AppAideInfo in a field
 * that onContentClick reads later. A tap checks the app's status through AppStatusChecker, then
 * either opens the URL in WebViewActivity or shows a dialog saying why it cannot.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.session.attachment.AppAideMessage;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 应用小助手
 */

public class AppAideMessageItem extends BaseMessageItem {

    /**
     * One set of options is shared by every card: images are cached in memory and on disk, a
     * fallback drawable shows on failure, and bitmaps are decoded as RGB_565 at power-of-two
     * sample sizes to keep them small.
     */
    private static DisplayImageOptions imageOptions = null;

    static {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.app_aide_pic_failed)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private TextView titleText;
    private TextView headTitleText;
    private TextView contentText;
    private ImageView imageView;
    private LinearLayout formsContainer;
    private View detailPanel;

    private AppAideInfo appAideInfo;

    @Override
    protected final void bindViews() {
        titleText = (TextView) findItemView(R.id.app_aide_title);
        headTitleText = (TextView) findItemView(R.id.app_aide_head_title);
        contentText = (TextView) findItemView(R.id.app_aide_content);
        imageView = (ImageView) findItemView(R.id.app_aide_img);
        formsContainer = (LinearLayout) findItemView(R.id.app_aide_forms_container);
        detailPanel = findItemView(R.id.app_aide_detail_panel);
    }

    @Override
    protected final void bindContent() {
        // When the info is null, binding ends here and no view is touched.
        appAideInfo = ((AppAideMessage) message.getAttachment()).getInfo();
        if (appAideInfo == null) {
            return;
        }

        titleText.setText(appAideInfo.getHeadTitle());

        setTextOrHide(appAideInfo.getTitle(), headTitleText);
        setTextOrHide(appAideInfo.getContent(), contentText);

        // The form rows are rebuilt on each bind. removeAllViews drops entries left from an
        // earlier message, then one TextView is added per form string: a single line at 14sp,
        // ellipsized at the end, with a 4dp top margin.
        if (formsContainer != null) {
            formsContainer.removeAllViews();
            if (appAideInfo.getForm() == null || appAideInfo.getForm().size() == 0) {
                formsContainer.setVisibility(View.GONE);
            } else {
                formsContainer.setVisibility(View.VISIBLE);
                List<String> form = appAideInfo.getForm();
                formsContainer.setVisibility(form.size() == 0 ? View.GONE : View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, ScreenUtil.dpToPx(4), 0, 0);
                for (String item : form) {
                    TextView textView = new TextView(context);
                    textView.setSingleLine();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(item);
                    formsContainer.addView(textView, params);
                }
            }
        }

        // Clearing the image first stops a previous bitmap from showing while the new one loads.
        // The view is hidden when the URL is empty, but display is still called with that URL.
        imageView.setImageResource(0);
        if (TextUtils.isEmpty(appAideInfo.getImg())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        ImageHelper.display(appAideInfo.getImg(), imageView, imageOptions);

        // remove content layout background
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        removeContentPadding();
        // The detail panel is visible exactly when a tap will act, because onContentClick returns
        // early when there is no mobile URL.
        detailPanel.setVisibility(TextUtils.isEmpty(appAideInfo.getMobileUrl()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the view for null or empty text and shows it otherwise. A null view is skipped, so
     * layouts without that view still bind.
     */
    private static void setTextOrHide(String text, TextView targetText) {
        if (targetText == null) {
            return;
        }

        targetText.setVisibility((TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE));
        targetText.setText(text);
    }

    @Override
    protected final void onContentClick() {
        if (appAideInfo == null || TextUtils.isEmpty(appAideInfo.getMobileUrl())) {
            return;
        }

        // check app exist or not
        appStatusChecker = new AppStatusChecker();
        // The callback supplies the app's status by app id. onAppExist opens the mobile URL as an
        // app page; onAppNotExist explains why it cannot.
        appStatusChecker.checkAppExist(new AppStatusChecker.AppStatusCallback() {
            @Override
            public final AppAideHelper.AppStatus appStatus() {
                return AppAideHelper.getAppStatusByAppId(appAideInfo.getAppId());
            }

            @Override
            public final void onAppExist() {
                WebViewActivity.startApp(context, appAideInfo.getMobileUrl(), true, appAideInfo.getAppId());
            }

            @Override
            public final void onAppNotExist(AppAideHelper.AppStatus status) {
                // app none
                if (status == AppAideHelper.AppStatus.none) {
                    // Only two statuses get a dialog: none says the app has been delisted and
                    // cannot be viewed, and invisible shows the open_in_pc string. Any other
                    // status passed here shows nothing.
                    MessageDialogs.showMessageDialog(context, null, "应用已下架，无法查看", "确定", true, null);

                    // app invisible
                } else if (status == AppAideHelper.AppStatus.invisible) {
                    MessageDialogs.showMessageDialog(context, null, context.getString(R.string.open_in_pc), "确定", true, null);
                }
            }
        }, context, position);
    }

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.message_item_appaide;
    }

}
