/*
 * Shows one message's image inside the image explorer activity, using a GIF view for attachments
 * with a GIF extension and a tiled, zoomable view for everything else. loadImage either displays a
 * local file at once or starts an attachment download and shows the loading views, while
 * showMessage swaps in a new message and displays it only if a local path exists. A tap on either
 * image view or on the loading view calls the activity's finishWithResult, and a long press opens
 * its more menu. onDestroyView recycles tile bitmaps and stops the GIF, and viewCreated makes
 * showMessage a no-op outside the view's lifetime.
 */
package im.yixin.b.qiye.module.session.activity;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.largeimage.SubsamplingScaleImageView;
import im.yixin.b.qiye.common.ui.views.largeimage.ImageSource;
import im.yixin.b.qiye.common.ui.views.largeimage.ScaleAnimation;
import im.yixin.b.qiye.module.session.model.ExplorerImageBean;
import im.yixin.qiye.R;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class ImageFragment extends TFragment {
    /**
     * Message whose attachment is shown; set from the arguments in onCreate and replaced by
     * showMessage. loadImage dereferences it, so it must be set before that call.
     */
    IMMessage message;
    SubsamplingScaleImageView imageView;
    /**
     * True only between onCreateView and onDestroyView; showMessage returns early while it is
     * false.
     */
    boolean viewCreated = false;
    private GifImageView gifView;
    private View loadingView;
    /**
     * Host cast from getActivity in onCreate, so attaching to any other activity type throws
     * ClassCastException. Its loadingLayout, singleImage, downloadFuture, hasOriginRect and
     * currentMessage fields are read or written here.
     */
    private ExplorerIMImageActivity activity;
    /**
     * Set when the view is created, so the load time logged by loadImage also counts the time
     * before loadImage ran.
     */
    private long loadStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (ExplorerIMImageActivity) getActivity();
        Bundle argumentsBundle = getArguments();
        // Without arguments, message stays null.
        if (argumentsBundle == null) {
            return;
        }

        message = (IMMessage) argumentsBundle.getSerializable("params_msg");
    }


    @Override
    public void onReceiveRemote(Remote r) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View imageLayout = inflater.inflate(R.layout.image_layout_multi_touch, null);
        loadingView = imageLayout.findViewById(R.id.image_loading_view);

        imageView = (SubsamplingScaleImageView) imageLayout.findViewById(R.id.watch_image_view);
        imageView.onTapListener = new SubsamplingScaleImageView.OnTapListener() {
            @Override
            public void onTap() {
                activity.finishWithResult();
            }
        };
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithResult();
            }
        });

        imageView.setOnLongClickListener((new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.showMoreMenu();
                return true;
            }
        }));

        gifView = (GifImageView) imageLayout.findViewById(R.id.watch_gif_image_view);
        gifView.setOnLongClickListener((new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.showMoreMenu();
                return true;
            }
        }));
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithResult();
            }
        });

        loadStartTime = System.currentTimeMillis();
        viewCreated = true;
        return imageLayout;
    }

    @Override
    public void onDestroyView() {
        // recycle the bitmaps of all loaded tiles
        if (imageView.tileMap != null) {
            // Each key maps to a list of tiles; null lists, null tiles and already recycled
            // bitmaps are skipped, and clearing the map afterwards leaves no tile holding a
            // recycled bitmap.
            for (Integer key : imageView.tileMap.keySet()) {
                List<SubsamplingScaleImageView.Tile> tiles = imageView.tileMap.get(key);
                if (tiles != null) {
                    for (SubsamplingScaleImageView.Tile tile : tiles) {
                        if (tile != null && tile.bitmap != null && !tile.bitmap.isRecycled()) {
                            tile.bitmap.recycle();
                        }
                    }
                }
            }
            imageView.tileMap.clear();
        }

        if (gifView != null) {
            // Only a GifDrawable is stopped; any other drawable, or none, is left alone.
            if (gifView.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) gifView.getDrawable()).stop();
            }
        }

        // Reset before super, so any showMessage call from here on is ignored.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * 更新message
     */
    public final void showMessage(IMMessage msg) {
        // imageView and loadingView are assigned only in onCreateView, so nothing can be shown
        // before then.
        if (!viewCreated) {
            return;
        }

        // Unlike loadImage, no path means no change at all: the loading views keep their state and
        // no download starts.
        message = msg;
        String path = ImageUtil.getLocalImagePath(message);
        if (!TextUtils.isEmpty(path) && imageView != null) {
            displayImage(path, message);
            activity.loadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载图片
     */
    public final void loadImage() {
        // While the attachment is still transferring, only the loading views are shown and no
        // second download is started.
        if (message.getAttachStatus() == AttachStatusEnum.transferring) {
            activity.loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }

        String path = ImageUtil.getLocalImagePath(message);
        // In singleImage mode the attachment's own path replaces the resolved one; the attachment
        // must then be a FileAttachment, and an empty path falls through to the download branch.
        if (activity.singleImage) {
            path = ((FileAttachment) message.getAttachment()).getPath();
        }
        if (!TextUtils.isEmpty(path) && imageView != null) {
            displayImage(path, message);
            activity.loadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            LogUtil.logInfo("image_scanner", String.format("image[%s] load spend time:%d ms", path, System.currentTimeMillis() - loadStartTime));
            return;
        }

        IMMessage downloadMsg = message;
        // 如果大图已过压缩过期时间，则重新设置URL，指定缩略图大小
        if (downloadMsg != null && downloadMsg.getAttachment() != null && downloadMsg.getAttachment() instanceof ImageAttachment) {
            ImageAttachment imageAttachment = (ImageAttachment) downloadMsg.getAttachment();
            // Any value of getCompressPastDueTime above zero counts as past due.
            boolean isCompressModelPastDue = ImageUtil.getCompressPastDueTime(downloadMsg) > 0;
            if (isCompressModelPastDue) {
                // The URL returned by stripResizeParam gets a fresh resize query, built from the
                // attachment's stored width and height.
                String url = ImageUtil.stripResizeParam(imageAttachment.getUrl());
                int downloadWidth = imageAttachment.getWidth();
                int downLoadHeight = imageAttachment.getHeight();
                // Example on a 1080x1920 screen: a 2000x1000 image gives ratio 2.0, keeps width
                // 1080 and sets height 540, giving resize=1080z540; a 1000x2000 image gives 0.5,
                // keeps height 1920 and sets width 960.
                float ratio = downloadWidth / (float)downLoadHeight;
                // An empty URL is stored as an empty string rather than null.
                if (TextUtils.isEmpty(url)) {
                    url = "";
                } else {
                    StringBuffer sBuffer = new StringBuffer(url);
                    // fit the screen size while keeping the image's aspect ratio
                    int resizeWidth = ScreenUtil.screenWidth;
                    int resizeHeight = ScreenUtil.screenHeight;
                    if (ratio > 1.0f) {
                        resizeHeight = (int) (resizeWidth / ratio);
                    } else {
                        resizeWidth = (int) (resizeHeight * ratio);
                    }
                    sBuffer.append("?resize=")
                            .append(resizeWidth)
                            .append("z")
                            .append(resizeHeight);
                    url = sBuffer.toString();
                }
                // downloadMsg is the same object as message, so the download below receives the
                // rewritten URL.
                imageAttachment.setUrl(url);
            }
        }

        // The returned future is kept on the activity; false asks for the full attachment rather
        // than its thumbnail.
        activity.downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void displayImage(String path, IMMessage msg) {
        // GIF detection uses the attachment's extension, not the file content; any attachment that
        // is not a FileAttachment goes to the tiled view.
        if (msg.getAttachment() != null && msg.getAttachment() instanceof FileAttachment) {
            if (FileUtil.isGifFile(((FileAttachment) msg.getAttachment()).getExtension())) {
                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);

                GifDrawableBuilder drawableBuilder = new GifDrawableBuilder();
                try {
                    // If decoding throws IOException, the GIF view stays visible but empty and the
                    // tiled view stays hidden.
                    gifView.setImageDrawable(drawableBuilder.from(path).build());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.logError("explore_image", String.format("display gif error[%s]", e.getMessage()), e);
                }
                return;
            }

        }

        // ssize is both the starting zoom of the ScaleAnimation and, plus 2, the maxScale, so the
        // starting zoom always sits below the maximum.
        int ssize = BitmapDecoder.calculateScale(path, ScreenUtil.screenWidth, ScreenUtil.screenHeight);

        // minimum scale type 1
        if (!SubsamplingScaleImageView.VALID_SCALE_TYPES.contains(1)) {
            // The exception is not caught here, so it propagates out through showMessage or
            // loadImage.
            throw new IllegalArgumentException("Invalid scale type: 1");
        }
        imageView.minimumScaleType = 1;
        // If the view already holds a ready image, it is refitted to the new minimum scale type
        // and redrawn at once.
        if (imageView.ready) {
            imageView.fitToBounds(true);
            imageView.invalidate();
        }
        // maximum scale
        imageView.maxScale = ssize + 2.0f;
        imageView.setImage(ImageSource.file(path), new ScaleAnimation(ssize, new PointF(0, 0)));
        // The listener is assigned after setImage, and each displayImage call replaces the
        // previous one.
        imageView.onImageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                // scale to fit the view's width, animated from the origin
                float scale = (float) imageView.getWidth() / imageView.getSWidth();
                // Example: a 1080-pixel-wide view showing a 2160-pixel-wide source gives scale
                // 0.5, so the full width fits, anchored at the origin.
                PointF center = new PointF(0, 0);
                SubsamplingScaleImageView.AnimationBuilder anim = null;
                if (imageView.ready) {
                    anim = imageView.new AnimationBuilder(scale, center, (byte) 0);
                }
                anim.interruptible = false;
                anim.duration = imageView.zoomDuration;
                anim.start();
            }

            @Override
            public void onImageLoaded() {
                // Only when the activity's hasOriginRect flag is set, the displayed image's
                // on-screen rectangle is sent, together with the activity's currentMessage,
                // through notifyUI with codes 3000 and 3016.
                if (activity.hasOriginRect) {
                    ExplorerImageBean explorerImageBean = new ExplorerImageBean();
                    //找到当前界面显示图片在放大后列表中的rect
                    RectF endRect = imageView.getImageRect();
                    explorerImageBean.setMsg(activity.currentMessage);
                    // The casts truncate the rectangle's float edges toward zero.
                    explorerImageBean.setLeft((int) endRect.left);
                    explorerImageBean.setTop((int) endRect.top);
                    explorerImageBean.setWidth((int) endRect.width());
                    explorerImageBean.setHeight((int) endRect.height());
                    activity.notifyUI(3000, 3016, explorerImageBean);
                }
            }
        };
    }
}
