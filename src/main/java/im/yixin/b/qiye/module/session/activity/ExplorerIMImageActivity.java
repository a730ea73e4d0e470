/*
 * Full-screen viewer for chat images: it receives one image message and either shows it alone or
 * queries every image message of the same session, then pages through them in a ViewPager of
 * ImageFragment pages. On opening it zooms the pager out from the tapped thumbnail's rectangle. On
 * back it looks up the thumbnail bounds in MessageFragment.explorerItems and returns the visible
 * image rectangle as the activity result. It shares state with the FileDownloadManager singleton,
 * whose listeners it adds in onCreate and removes in onDestroy, to download originals.
 * Message-status and revoke observers are registered and unregistered in the same pair of calls.
 */
package im.yixin.b.qiye.module.session.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.barcode.QrCodeDecoder;
import im.yixin.b.qiye.module.barcode.ScanResultHandler;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.FileDownloadManager;
import im.yixin.qiye.module.session.helper.DownloadRunnable;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so that a single onClick serves the more-menu button, the
 * show-original button and both controls of the download progress panel.
 */
public class ExplorerIMImageActivity extends TActionBarActivity implements View.OnClickListener {
    // data
    protected IMMessage currentMessage; // 当前查看的图片和它在列表中的索引
    /**
     * Image messages shown by the pager; the adapter's count and page positions index straight
     * into this list, so it is filled completely before setupPager builds the adapter.
     */
    protected List<IMMessage> messages = new ArrayList<IMMessage>();
    /**
     * Pager position of currentMessage, found by uuid in locateCurrentMessage; it stays 0 when no
     * uuid matches.
     */
    protected int currentIndex = 0;
    /**
     * Thumbnail-to-pager size ratio computed in the entry animation and used as the start value of
     * scaleX and scaleY.
     */
    protected float scale;
    /**
     * Thumbnail bounds passed in as params_rect; without that extra it stays empty, and a zero
     * width or height makes onCreate skip both the zoom and the background fade.
     */
    protected Rect originRect = new Rect();
    /**
     * While true, onPause cancels the system window transition; finishWithResult clears it on the
     * paths that return no rectangle.
     */
    protected boolean animate = true;
    /**
     * Set from explorer_single_image; when true the pager holds only currentMessage, and
     * forwarding uses fileMessage if one was given.
     */
    protected boolean singleImage = false;
    // 转发图片时候，需要查看图片源文件
    protected IMMessage fileMessage = null;
    /**
     * Whether the queried list is reversed before display; it defaults to true both here and when
     * the extra is missing.
     */
    protected boolean reverse = true;
    protected boolean hasOriginRect = false;

    // view
    protected ViewPager viewPager;
    protected View loadingLayout;
    protected View moreActionMenu;

    /**
     * Holds scanOriginButton; updateOriginPanel shows it only for incoming images whose original
     * is not yet downloaded and has a known size.
     */
    protected View showOriginPanel;
    protected TextView scanOriginButton;
    protected View watchPictureBg;

    /**
     * Shown instead of scanOriginButton while the original of the current image is downloading;
     * the code always shows one and hides the other.
     */
    protected View downloadOriginPanel;
    protected TextView downloadOriginProgress;
    protected View downloadOriginCancel;

    // adapter
    protected ImagePagerAdapter adapter;

    /**
     * Shared decoder from SingletonHolder, used by showMoreMenu to look for a QR code in the local
     * image file.
     */
    protected QrCodeDecoder qrCodeDecoder;

    // download
    protected AbortableFuture downloadFuture;

    /**
     * Opens the gallery for result with request code 7, so the caller receives the rectangle
     * extras that finishWithResult sets.
     */
    public static void start(Activity activity, IMMessage currentMessage, Rect originRect,
                             boolean reverse) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_IMAGE", currentMessage);
        intent.putExtra("params_isreverse", reverse);
        // Turns off the system transition, because onCreate runs its own zoom from the thumbnail
        // rectangle.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(activity, ExplorerIMImageActivity.class);
        // The rectangle is flattened to left, top, right, bottom; onCreate reads it back in that
        // same order.
        if (originRect != null) {
            intent.putExtra("params_rect", new int[]{originRect.left, originRect.top,
                    originRect.right, originRect.bottom});
        }
        activity.startActivityForResult(intent, 7);
    }

    /**
     * Opens a one-image viewer with no thumbnail rectangle and no result; fileMessage is optional
     * and is only stored when non-null.
     */
    public static void startSingleImage(Activity activity, IMMessage currentMessage,
                                        IMMessage fileMessage) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_IMAGE", currentMessage);
        if (fileMessage != null) {
            intent.putExtra("INTENT_EXTRA_FILE_MSG", fileMessage);
        }
        intent.putExtra("explorer_single_image", true);
        intent.setClass(activity, ExplorerIMImageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Fires for every revoked message, but acts only when the revoked message is the one on
     * screen; it then shows a dialog whose button finishes the activity.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer() {
        @Override
        public void onEvent(final Object o) {
            RevokeMsgNotification notification = (RevokeMsgNotification) o;
            if (notification != null && notification.getMessage() != null) {
                if (currentMessage == null || !notification.getMessage().isTheSame(
                        currentMessage)) {
                    return;
                }

                MessageDialogs.showDialogFromResIds(ExplorerIMImageActivity.this,
                        R.string.revoke, R.string.revoke_msg_tips, R.string.i_know, false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExplorerIMImageActivity.this.finish();
                            }
                        });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer_picture_activity);
        // Both start methods pass the message under this key; the remaining extras are optional
        // and fall back to defaults.
        currentMessage = (IMMessage) getIntent().getSerializableExtra(
                "INTENT_EXTRA_IMAGE");
        if (currentMessage == null) {
            finish();
        }
        reverse = getIntent().getBooleanExtra("params_isreverse", true);
        if (getIntent().hasExtra("params_rect")) {
            // Array order matches start: left, top, right, bottom.
            int[] paramRect = getIntent().getIntArrayExtra("params_rect");
            originRect.set(paramRect[0], paramRect[1], paramRect[2], paramRect[3]);
            hasOriginRect = true;
        } else {
            hasOriginRect = false;
        }

        singleImage = getIntent().getBooleanExtra("explorer_single_image", false);
        // The file message is read only in single-image mode, which is the only mode where
        // forwarding uses it.
        if (singleImage && getIntent().hasExtra("INTENT_EXTRA_FILE_MSG")) {
            fileMessage = (IMMessage) getIntent().getSerializableExtra(
                    "INTENT_EXTRA_FILE_MSG");
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager_image);
        loadingLayout = findViewById(R.id.loading_layout);
        moreActionMenu = findViewById(R.id.more_action_menu);
        moreActionMenu.setOnClickListener(this);

        showOriginPanel = findViewById(R.id.show_origin_panel);
        scanOriginButton = (TextView) showOriginPanel
                .findViewById(R.id.scan_origin_btn);
        scanOriginButton.setOnClickListener(this);
        watchPictureBg = findViewById(R.id.watch_picture_bg_layout);
        downloadOriginPanel = findViewById(R.id.download_origin_panel);
        downloadOriginProgress = (TextView) findViewById(R.id.download_origin_progress);
        downloadOriginProgress.setOnClickListener(this);
        downloadOriginCancel = findViewById(R.id.download_origin_cancel);
        downloadOriginCancel.setOnClickListener(this);

        // Listeners go into the singleton's shared lists; the contains checks stop duplicate
        // entries, and onDestroy removes the same objects.
        FileDownloadManager manager = FileDownloadManager.getInstance();
        if (!manager.completeListeners.contains(downloadListener)) {
            manager.completeListeners.add(downloadListener);
        }
        if (!manager.progressListeners.contains(progressListener)) {
            manager.progressListeners.add(progressListener);
        }
        VersionUtil.adjustForStatusBar(moreActionMenu);

        // Single-image mode skips the query and builds the pager at once with a one-item list.
        if (singleImage) {
            messages.add(currentMessage);
            locateCurrentMessage();
            setupPager();
        } else {
            // The anchor is an empty message in the same session with time 0, and the limit is
            // Integer.MAX_VALUE, so the query has no count cap.
            IMMessage anchor = MessageBuilder.createEmptyMessage(currentMessage.getSessionId(),
                    currentMessage.getSessionType(), 0);
            NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor
                    , Integer.MAX_VALUE).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    List<IMMessage> queryMessages = (List<IMMessage>) o;
                    for (IMMessage imMessage : queryMessages) {
                        // An image is dropped only when all three tests hold: its file is expired,
                        // it has an ImageAttachment, and no file exists at its save path; an
                        // expired image still stored locally stays viewable.
                        if (FileUtil.isFileExpired(imMessage) && imMessage.getAttachment() instanceof ImageAttachment && !FileCopier.isFileExists(((ImageAttachment) imMessage.getAttachment()).getPathForSave())) {
                            continue;
                        }
                        messages.add(imMessage);
                    }
                    // 反转顺序，保证查看顺序
                    if (reverse) {
                        Collections.reverse(messages);
                    }
                    // The index is found after any reversal so it matches the final order, and the
                    // pager is built only once the list is complete.
                    locateCurrentMessage();
                    setupPager();
                }

                @Override
                public void onFailed(int i) {
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        }

        // Registered in both modes; onDestroy passes false to undo this.
        observeMessages(true);
        qrCodeDecoder = QrCodeDecoder.SingletonHolder.INSTANCE;

        // Without a thumbnail rectangle the method returns here, so neither the zoom nor the
        // background fade runs.
        if (originRect.width() == 0 || originRect.height() == 0) {
            return;
        }

        // Posted so the pager has been laid out and getGlobalVisibleRect reports its real size.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                Rect pagerRect = new Rect();
                Point point = new Point();
                viewPager.getGlobalVisibleRect(pagerRect, point);

                // Subtracting the global offset turns the rectangle into the pager's own
                // coordinates, which the translation end values use.
                pagerRect.offset(-point.x, -point.y);
                // Compares aspect ratios and widens the thumbnail rectangle to the pager's shape.
                // Example: pager 1080x1920 and thumbnail 300x300 take the else branch; scale is
                // 300/1080, about 0.278, and height is (0.278*1920-300)/2, about 116.7, so top and
                // bottom move out by that amount (truncated to int) and the rectangle becomes
                // about 300x533.
                if ((float) pagerRect.width() / pagerRect.height() > (float) originRect
                        .width()
                        / originRect.height()) {
                    // Taller thumbnail than the pager's shape, for example 100x400 on 1080x1920:
                    // scale is 400/1920, about 0.208, and width is (225-100)/2 = 62.5, so the
                    // rectangle grows to about 225 wide.
                    scale = (float) originRect.height() / pagerRect.height();
                    float width = (scale * pagerRect.width() - originRect.width()) / 2;
                    originRect.left -= width;
                    originRect.right += width;
                } else {
                    scale = (float) originRect.width() / pagerRect.width();
                    float height = (scale * pagerRect.height() - originRect.height()) / 2;
                    originRect.top -= height;
                    originRect.bottom += height;
                }
                // A top-left pivot keeps the scaled pager's corner at the translation point, so
                // the start frame covers the widened thumbnail rectangle.
                viewPager.setPivotX(0);
                viewPager.setPivotY(0);
                // Moves and scales the pager from the thumbnail rectangle to its own bounds over
                // 200 ms, slowing down as it ends.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(viewPager, "translationX",
                        originRect.left, pagerRect.left))
                        .with(ObjectAnimator.ofFloat(viewPager, "translationY",
                                originRect.top, pagerRect.top))
                        .with(ObjectAnimator.ofFloat(viewPager, "scaleX", scale, 1))
                        .with(ObjectAnimator.ofFloat(viewPager, "scaleY", scale, 1));
                set.setDuration(200);
                set.setInterpolator(new DecelerateInterpolator());
                set.start();
            }
        });

        // The background fade starts after a 200 ms offset, so it begins as the 200 ms zoom ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setStartOffset(200);
        watchPictureBg.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWithResult so the caller can receive the rectangle for a closing
        // animation.
        finishWithResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observer removal pairs with the registration in onCreate.
        observeMessages(false);

        // Aborts any pending download held in downloadFuture.
        if (downloadFuture != null) {
            downloadFuture.abort();
        }

        // Removes the listeners from the singleton so it stops calling into this finished
        // activity.
        FileDownloadManager manager = FileDownloadManager.getInstance();
        if (manager.completeListeners.contains(downloadListener)) {
            manager.completeListeners.remove(downloadListener);
        }
        if (manager.progressListeners.contains(progressListener)) {
            manager.progressListeners.remove(progressListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While animate is true the window transition is set to none; after finishWithResult
        // clears the flag, the default transition plays.
        if (animate) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Linear search by uuid; when no entry matches, currentIndex keeps its previous value.
     */
    final void locateCurrentMessage() {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            IMMessage msg = messages.get(i);
            if (TextUtils.equals(currentMessage.getUuid(), msg.getUuid())) {
                currentIndex = i;
                break;
            }
        }
    }

    /**
     * Creates the adapter over messages, jumps to currentIndex, then adds the page listener;
     * because the listener is added after setCurrentItem, the first page is loaded by the posted
     * runnable instead.
     */
    final void setupPager() {
        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                currentMessage = messages.get(pos); // 记录当前的查看消息位置
                if (!ListUtils.isValidIndex(messages, pos)) {
                    return;
                }

                LogUtil.logInfo("image_scanner", "start load image");
                // The fragment is null when the adapter has not instantiated that page yet;
                // nothing is loaded then.
                ImageFragment fr = adapter.getFragment(pos);
                if (fr != null) {
                    fr.loadImage();
                }

                updateOriginPanel();
            }
        });

        // Posted so that the pager has instantiated its pages and the adapter's fragment array
        // holds the fragment at currentIndex.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                int pos = currentIndex;
                if (!ListUtils.isValidIndex(messages, pos)) {
                    return;
                }

                LogUtil.logInfo("image_scanner", "start load image");
                ImageFragment fr = adapter.getFragment(pos);
                if (fr != null) {
                    fr.loadImage();
                }

                updateOriginPanel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.more_action_menu:
                showMoreMenu();
                break;
            // One download task per image URL: the first tap creates it and marks the uuid as
            // downloading, and a runnable starts only when the task is not already downloading, so
            // repeated taps never start a second download.
            case R.id.scan_origin_btn:
                if (currentMessage != null) {
                    FileDownloadManager manager = FileDownloadManager.getInstance();
                    IMMessage message = currentMessage;
                    String url = ImageUtil.getImageUrl(message);
                    if (!manager.downloadTasks.containsKey(url)) {
                        manager.downloadTasks.put(url, manager.new DownloadTask(message));
                        manager.downloadingUuids.add(message.getUuid());
                    }
                    FileDownloadManager.DownloadTask task = manager.downloadTasks.get(url);
                    if (!task.downloading.get()) {
                        ExecutorManager.getInstance().cachedExecutor
                                .execute(new DownloadRunnable(manager, task, url));
                    }
                }
                break;
            // The progress text and the cancel button both cancel: they set the task's cancelled
            // flag and switch the panel back to the show-original button at once.
            case R.id.download_origin_progress:
            case R.id.download_origin_cancel:
                if (currentMessage != null) {
                    FileDownloadManager manager = FileDownloadManager.getInstance();
                    String url = ImageUtil.getImageUrl(currentMessage);
                    FileDownloadManager.DownloadTask task =
                            manager.downloadTasks.get(url);
                    if (task != null) {
                        task.cancelled.set(true);
                    }
                    downloadOriginPanel.setVisibility(View.GONE);
                    scanOriginButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the options dialog: share to contact, a QR-code entry added from the decode callback,
     * and save to device.
     */
    public final void showMoreMenu() {
        final ListDialog dialog = new ListDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addItem(R.string.menu_share_to_contact, new ListDialog.ItemClickCallback() {

            @Override
            public void onClick() {
                if (currentMessage != null) {
                    // Expiry is checked on fileMessage when present, because onActivityResult
                    // forwards that message in single-image mode.
                    IMMessage checkFileExpiredMessage = fileMessage != null ? fileMessage : currentMessage;
                    if (FileUtil.isFileExpired(checkFileExpiredMessage)) {
                        MessageDialogs.showForwardFailedDialog(ExplorerIMImageActivity.this, 0, null);
                        return;
                    }
                    // Request code 1000 is the one onActivityResult matches before forwarding.
                    ContactSelectActivity.start(
                            ExplorerIMImageActivity.this,
                            SelectorConfigs.forwardConfig(currentMessage), 1000);
                }
            }
        });

        // Decodes the locally stored image; the callback adds an entry only when the result is not
        // empty.
        String path = ImageUtil.getLocalImagePath(currentMessage);
        qrCodeDecoder.decode(path, new QrCodeDecoder.DecodeCallback() {
            @Override
            public void onDecoded(final boolean isQrCode, final String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                // A QR result appends the recognize entry; any other non-empty result is inserted
                // next to the share entry by insertItemAfter, but only when the dialog is already
                // showing, and refresh redraws it.
                if (isQrCode) {
                    dialog.addItem(R.string.identify_qr_code,
                            new ListDialog.ItemClickCallback() {

                                @Override
                                public void onClick() {
                                    QrCodeDecoder
                                            .handleScanResult(getContext(), result,
                                                    false,
                                                    null);
                                }
                            });
                } else {
                    if (dialog.isShowing()) {
                        dialog.insertItemAfter(
                                getString(R.string.identify_qr_code),
                                getString(R.string.menu_share_to_contact),
                                new ListDialog.ItemClickCallback() {

                                    @Override
                                    public void onClick() {
                                        QrCodeDecoder.handleScanResult(getContext(),
                                                        result,
                                                        false, null);
                                    }
                                }
                        );
                        dialog.refresh();
                    }
                }
            }
        });

        dialog.addItem(getString(R.string.save_to_device), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                if (currentMessage != null) {
                    saveOriginImage();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves at once when storage write permission is granted; otherwise it requests the permission
     * with request code 2 and saves nothing in this call.
     */
    public final void saveOriginImage() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            FileUtil.saveMessageFile(currentMessage, this);
        } else {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1000 that carries data forwards the image; in
        // single-image mode with a file message, the file message is the one sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            // 单独处理图片的时候，需要转发查看图片源文件
            if (singleImage && fileMessage != null) {
                MessageForwardHelper.forwardMessages(ExplorerIMImageActivity.this, data, fileMessage, null);
            } else {
                MessageForwardHelper.forwardMessages(ExplorerIMImageActivity.this, data, currentMessage, null);
            }
        }

        // Every result, whatever its request code, is also passed to ScanResultHandler.
        ScanResultHandler.handleActivityResult(getContext(), requestCode, data);
    }

    /**
     * Shows the original-image panel only for incoming image messages whose original is not
     * downloaded and whose original size is above zero; it then chooses between the progress panel
     * and the size-labelled button.
     */
    private void updateOriginPanel() {
        if (currentMessage == null) {
            return;
        }
        if (!(currentMessage.getAttachment() instanceof ImageAttachment)) {
            return;
        }
        if (currentMessage.getDirect() != MsgDirectionEnum.In
                || ImageUtil.isOriginDownloaded(currentMessage)) {
            showOriginPanel.setVisibility(View.GONE);
            return;
        }

        showOriginPanel.setVisibility(View.VISIBLE);
        long originSize = ImageUtil
                .getOriginImageSize(currentMessage);
        if (originSize > 0) {
            FileDownloadManager manager = FileDownloadManager.getInstance();
            // downloadingUuids is filled in onClick, so while a download runs, moving back to that
            // image shows the progress panel rather than the button.
            boolean downloading = currentMessage != null
                    && manager.downloadingUuids.contains(currentMessage.getUuid());
            if (downloading) {
                downloadOriginPanel.setVisibility(View.VISIBLE);
                scanOriginButton.setVisibility(View.GONE);
            } else {
                downloadOriginPanel.setVisibility(View.GONE);
                scanOriginButton.setVisibility(View.VISIBLE);
            }
            // The button text includes the original's formatted size.
            String scanOriginText = getString(
                    R.string.scan_origin_picture_text,
                    FileUtil.formatFileSize(originSize));
            scanOriginButton.setText(scanOriginText);
        } else {
            showOriginPanel.setVisibility(View.GONE);
        }
    }

    // 共享元素动画
    public final void finishWithResult() {
        // Without a current message the call does nothing, so the activity stays open.
        if (currentMessage == null) {
            return;
        }
        Rect rect = null;
        // Finds the thumbnail bounds recorded in MessageFragment.explorerItems for the current
        // message; with no match or no adapter the activity just finishes without a result.
        for (int i = 0; i < MessageFragment.explorerItems.size(); i++) {
            if (this.currentMessage.isTheSame(MessageFragment.explorerItems.get(i).message)) {
                rect = MessageFragment.explorerItems.get(i).bounds;
                break;
            }
        }

        if (rect == null || adapter == null) {
            animate = false;
            finish();
            return;
        }

        ImageFragment fr = adapter.getFragment(viewPager.getCurrentItem());
        if (fr != null) {
            RectF frameRect = fr.imageView.getVisibleRect();
            // A rectangle is returned only when the zoom is within 0.2 of the minimum scale.
            // Example: minimum 1.0 and scale 1.15 give 0.15 and return a rectangle; scale 1.5
            // gives 0.5 and finishes plainly.
            boolean atMinScale = Math.abs(fr.imageView.scale - fr.imageView.getMinScale()) <= 0.2f;
            if (atMinScale) {
                // The extras carry the message and the image's visible rectangle as floats: left,
                // top, width and height.
                Intent intent = new Intent();
                intent.putExtra("message", this.currentMessage);
                intent.putExtra("rect_left", frameRect.left);
                intent.putExtra("rect_top", frameRect.top);
                intent.putExtra("rect_width", frameRect.width());
                intent.putExtra("rect_height", frameRect.height());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
        }
        // Reached when the page has no fragment or the image is zoomed in; animate is cleared
        // before finishing.
        animate = false;
        finish();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remote results go to ScanResultHandler as well.
        ScanResultHandler.handleRemoteResult(this, remote, null);
    }

    /**
     * The SparseArray tracks live fragments by position: instantiateItem adds them and destroyItem
     * removes them, so getFragment returns null for any page the pager does not currently hold.
     */
    private final class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<ImageFragment> fragments;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>();
        }

        public ImageFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page gets a fragment built from the message at that position and the
            // position itself.
            return newFragment(messages.get(position), position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageFragment fragment = (ImageFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return messages.size();
        }
    }

    /**
     * The message and index go in as arguments under params_msg and params_index.
     */
    public static ImageFragment newFragment(IMMessage currentMessage, int index) {
        ImageFragment f = new ImageFragment();

        Bundle args = new Bundle();
        args.putSerializable("params_msg", currentMessage);
        args.putInt("params_index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * true registers both the status and revoke observers, and false removes them.
     */
    private void observeMessages(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeRevokeMessage(revokeObserver, register);
    }

    /**
     * 消息状态变化观察者
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Only status changes for the message on screen matter; they are ignored once the
            // activity is destroyed.
            if (!message.isTheSame(currentMessage)) {
                return;
            }

            if (isDestroyedCompatible()) {
                return;
            }

            if (adapter != null) {
                int index = -1;
                int size = messages.size();
                for (int i = 0; i < size; i++) {
                    IMMessage msg = messages.get(i);
                    if (TextUtils.equals(message.getUuid(), msg.getUuid())) {
                        index = i;
                        break;
                    }
                }

                // The message's new attach status is copied into the fragment's own message before
                // reloading, and only when the fragment's view exists.
                if (index != -1) {
                    ImageFragment fr = adapter.getFragment(index);
                    if (fr != null) {
                        if (fr.viewCreated) {
                            fr.message.setAttachStatus(message.getAttachStatus());
                            fr.loadImage();
                        }
                    }
                }
            }
        }
    };

    /**
     * Download results from the shared manager arrive for every message, so each callback first
     * checks that it belongs to the message on screen.
     */
    private FileDownloadManager.DownloadListener downloadListener = new FileDownloadManager.DownloadListener() {
        @Override
        public void onSuccess(IMMessage message) {
            if (!currentMessage.isTheSame(message)) {
                return;
            }

            int index = -1;
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                IMMessage msg = messages.get(i);
                if (TextUtils.equals(currentMessage.getUuid(), msg.getUuid())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                ImageFragment fr = adapter.getFragment(index);
                if (fr != null) {
                    // The fragment is redrawn from currentMessage, then the panel is refreshed,
                    // which hides it once ImageUtil reports the original downloaded.
                    fr.showMessage(currentMessage);
                }
            }

            updateOriginPanel();
        }

        @Override
        public void onFailure() {
            // The manager passes no message here, so this toast appears for any failed download.
            ToastUtil.showToast(ExplorerIMImageActivity.this, "下载失败,请重试");
        }
    };

    private FileDownloadManager.ProgressListener progressListener = new FileDownloadManager.ProgressListener() {

        // Only progress for the message on screen changes the panel; the first such update swaps
        // the button for the progress panel.
        @Override
        public void onProgress(IMMessage message, long current, long total) {
            if (!currentMessage.isTheSame(message)) {
                return;
            }

            // Example: current 512000 of total 2048000 gives 0.25, shown as 25%.
            float progress = (float) current / total;
            int progressInt = (int) (progress * 100);
            if (downloadOriginPanel.getVisibility() == View.GONE) {
                scanOriginButton.setVisibility(View.GONE);
                downloadOriginPanel.setVisibility(View.VISIBLE);
            }
            // total is -1 when the server sends no length; the panel shows without a percent then
            if (total > 0) {
                downloadOriginProgress.setText(progressInt + "%");
            }
        }
    };
}
