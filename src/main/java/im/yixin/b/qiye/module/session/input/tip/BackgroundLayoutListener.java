package im.yixin.b.qiye.module.session.input.tip;

import android.view.ViewTreeObserver;

import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;

/**
 * 聊天背景布局完成后铺上水印（一次），水印需要的用户资料请求记为列表的 requestToken
 */
public final class BackgroundLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final MessageView view;

    public BackgroundLayoutListener(MessageView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.requestToken = WatermarkHelper.applyWatermark(view.backgroundView, true, true);
    }
}
