/*
 * Shows a file message's attachment with its icon, name and size, and then one of four things: a
 * disabled expired-file label, a download button, a progress bar, or, for downloaded images, an
 * inline picture preview. On create it re-reads the message from local storage by uuid and picks
 * one of the expired, downloaded or not-downloaded layouts. Downloads go through the SDK, and
 * their futures are kept in a shared cache keyed by uuid, so this screen can rejoin or abort a
 * download that started elsewhere. Observers for message status, attachment progress and
 * revocation are registered in onCreate and removed in onDestroy, and they drive every later view
 * change. Once the file is on the device, the toolbar menu offers open, forward and save-picture;
 * forwarding goes through a contact picker result, and saving goes through a storage permission
 * request.
 */
package im.yixin.b.qiye.module.session.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.AbortableFutureCache;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePreviewActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Shared by all instances and built once in the static block at the end of the class: it
     * caches in memory and on disk, honours EXIF rotation, downsamples by powers of two, and
     * decodes to RGB_565 so the preview bitmap uses two bytes per pixel instead of four.
     */
    private static DisplayImageOptions previewImageOptions;
    private ImageView fileIcon;
    private TextView fileName;
    private TextView fileSize;
    Button downloadButton;
    private View downloadProgressLayout;
    private ProgressBar progressBar;
    private View cancelButton;
    private TextView fileProgress;
    /**
     * May be filled from the shared cache by startDownload or pauseDownload, so it can point at a
     * download that began before this screen was opened.
     */
    private AbortableFuture downloadFuture;

    /**
     * Copied from the launch intent in onCreate; when true, onCreate switches to the progress
     * layout and starts or rejoins the download straight away.
     */
    private boolean downloading = false;

    private boolean fileReady;

    private View normalFilePanel;

    private ImageView imagePreview;

    private String sessionId;
    private SessionTypeEnum sessionType;

    IMMessage message;

    private MenuItem openMenuItem;
    private MenuItem sendMenuItem;
    private MenuItem savePictureMenuItem;

    /**
     * Set when the revoke notification for this message arrives, and cleared only by the revoke
     * dialog's button just before finishing; while it is set, both open paths skip launching the
     * file.
     */
    boolean revoked = false;

    /**
     * Launches only when context is an Activity, using request code 1009; any other context starts
     * nothing. The downloading extra is forced true whenever the shared cache already holds a
     * future for this message, so reopening the screen shows progress for a running download
     * instead of the download button.
     */
    public static void start(Context context, IMMessage message, boolean downloading, boolean picture) {
        Intent intent = new Intent();
        intent.setClass(context, FilePreviewActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("picture_preview", picture);
        boolean downloadInFlight = AbortableFutureCache.getInstance().getFuture(message) != null;
        intent.putExtra("extra_downloading", downloading || downloadInFlight);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 1009);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        installToolbar();

        // The intent carries a serialized copy, which is replaced by the stored message with the
        // same uuid when the blocking query finds one, so that attach status and local path are
        // current; if the query returns nothing, the copy is kept.
        IMMessage mes = (IMMessage) getIntent().getSerializableExtra("extra_message");
        if (mes == null) {
            finish();
        } else {
            List<String> uuids = new ArrayList<>(1);
            uuids.add(mes.getUuid());
            MsgService msgService = NIMClient.getService(MsgService.class);
            List<IMMessage> msgList = msgService.queryMessageListByUuidBlock(uuids);
            if (!ListUtils.isEmpty(msgList)) {
                mes = msgList.get(0);
            }
            sessionId = mes.getSessionId();
            sessionType = mes.getSessionType();
            message = mes;
        }

        downloading = getIntent().getBooleanExtra("extra_downloading", false);
        fileIcon = findView(R.id.file_icon);
        fileName = (TextView) findViewById(R.id.file_name);
        fileSize = (TextView) findViewById(R.id.file_size);
        downloadButton = (Button) findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);

        downloadProgressLayout = findViewById(R.id.download_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelButton = findViewById(R.id.cancel_btn);
        fileProgress = (TextView) findViewById(R.id.file_progress);
        cancelButton.setOnClickListener(this);
        normalFilePanel = findViewById(R.id.normal_file_panel);
        imagePreview = (ImageView) findViewById(R.id.image_preview);
        // Registered before the views are filled so that progress for a download already running
        // is not missed; onDestroy makes the same call with false to unregister all three
        // observers.
        observeEvents(true);

        if (message != null) {
            // The cast assumes that any message shown here carries a FileAttachment.
            FileAttachment file = (FileAttachment) message.getAttachment();
            if (file != null) {
                int iconResId = FileIconHelper.getIconRes(file.getDisplayName());
                fileIcon.setImageResource(iconResId);
                fileName.setText(file.getDisplayName());
                fileSize.setText(getString(R.string.attach_file_size, FileUtil.formatFileSizePrecise(file.getSize())));

                // Expired and with no local copy: the download button turns into a disabled,
                // backgroundless text label, and the method returns early, so no menu update or
                // download happens for this message.
                if (FileUtil.isFileExpired(message) && !FileCopier.isAvailable(file.getPathForSave())) {
                    downloadButton.setEnabled(false);
                    downloadButton.setBackground(null);
                    downloadButton.setTextColor(getResources().getColor(R.color.help_color));
                    boolean isPicturePreview = getIntent().getBooleanExtra("picture_preview", false);
                    downloadButton.setText(getString(isPicturePreview ? R.string.picture_invalid_tip : R.string.file_invalid));
                    downloadButton.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) downloadButton.getLayoutParams();
                    // For pictures, the label is pulled up 15dp to sit under the enlarged
                    // expired-image icon set just below; for other files the top margin is zero.
                    layoutParams.setMargins(0, ScreenUtil.dpToPx(isPicturePreview ? -15f : 0f), 0, 0);
                    downloadButton.setLayoutParams(layoutParams);
                    if (isPicturePreview) {
                        fileIcon.setImageResource(R.drawable.icon_image_overdue_preview);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileIcon.getLayoutParams();
                        params.setMargins(0, ScreenUtil.dpToPx(120f), 0, ScreenUtil.dpToPx(-10f));
                        params.height = ScreenUtil.dpToPx(64f);
                        params.width = ScreenUtil.dpToPx(80f);
                        fileIcon.setLayoutParams(params);
                        fileName.setVisibility(View.GONE);
                        fileSize.setVisibility(View.GONE);
                    } else {
                        fileName.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
                    }
                    return;
                }
                // When the file is already local, the download controls are hidden and the menu
                // items enabled; image files also get the inline preview with finishOnClick true,
                // so tapping it opens the viewer and closes this screen.
                boolean downloaded = MessageForwardHelper.isFileDownloaded(message);
                if (downloaded) {
                    downloadButton.setVisibility(View.GONE);
                    downloadProgressLayout.setVisibility(View.GONE);
                    fileProgress.setVisibility(View.GONE);
                    updateMenuItems(true);
                    if (FileUtil.isImageFile(file.getDisplayName())) {
                        showPicturePreview(message, true);
                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgressLayout.setVisibility(View.GONE);
                    fileProgress.setVisibility(View.GONE);
                    updateMenuItems(false);
                }
                // Honours the flag from the launch intent, so a caller, or start() on finding a
                // cached future, can make the screen begin or rejoin the download without a tap.
                if (downloading) {
                    startDownload();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        observeEvents(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open:
                if (message != null && message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    String path = attachment.getPath();
                    // Opening does nothing when the local file is missing or the message has been
                    // revoked; the item still reports the selection as handled.
                    if (FileCopier.isAvailable(path) && !revoked) {
                        FileUtil.openFile(this, path, attachment.getExtension(), attachment.getDisplayName());
                    }
                }
                return true;

            case R.id.action_send:
                // Expired files cannot be forwarded. Otherwise the contact picker opens with
                // request code 1000, and onActivityResult forwards the message to the targets it
                // returns.
                if (FileUtil.isFileExpired(message)) {
                    MessageDialogs.showForwardFailedDialog(this, 0, null);
                } else {
                    ContactSelectActivity.start(this, SelectorConfigs.forwardConfig(message), 1000);
                }
                return true;
            case R.id.action_save_picture:
                saveToStorage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callers pass either a positive percentage from the progress observer or -1 from the status
     * observer. Any positive value forces the progress layout whatever the status is, while zero
     * or less chooses the layout from the attach status alone.
     */
    private void updateViewsForStatus(int progress) {
        AttachStatusEnum status = message.getAttachStatus();
        if (progress > 0) {
            downloadButton.setVisibility(View.GONE);
            downloadProgressLayout.setVisibility(View.VISIBLE);
            fileProgress.setVisibility(View.VISIBLE);
            updateMenuItems(false);
        } else {
            switch (status) {
                case transferring:
                    downloadButton.setVisibility(View.GONE);
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    fileProgress.setVisibility(View.VISIBLE);
                    updateMenuItems(false);
                    break;
                case fail:
                    ToastUtil.showToast(this, getString(R.string.download_failed));
                    // There is no break here: after the failure toast and the relabel to
                    // redownload, control falls into the def case, so the button is shown again
                    // and the progress views are hidden.
                    downloadButton.setText(R.string.redownload);
                case def:
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgressLayout.setVisibility(View.GONE);
                    fileProgress.setVisibility(View.GONE);
                    updateMenuItems(false);
                    break;
                // Once the transfer is complete, an image is shown inline with finishOnClick
                // false, so closing the viewer returns to this screen. Any other file is opened at
                // once in an external app, unless the path is missing or the message was revoked.
                case transferred:
                    downloadButton.setVisibility(View.GONE);
                    downloadProgressLayout.setVisibility(View.GONE);
                    fileProgress.setVisibility(View.GONE);
                    if (MessageForwardHelper.isFileDownloaded(message)) {
                        updateMenuItems(true);
                    }

                    if (message != null && message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
                        fileReady = true;
                        FileAttachment attachment = (FileAttachment) message.getAttachment();
                        String path = attachment.getPath();
                        if (FileUtil.isImageFile(attachment.getDisplayName())) {
                            showPicturePreview(message, false);
                        } else {
                            if (FileCopier.isAvailable(path) && !revoked) {
                                FileUtil.openFile(this, path, attachment.getExtension(), attachment.getDisplayName());
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The same flag registers or unregisters all three observers, so onCreate and onDestroy stay
     * paired through this one method.
     */
    private void observeEvents(boolean isAdd) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(statusObserver, isAdd);
        service.observeAttachmentProgress(progressObserver, isAdd);
        service.observeRevokeMessage(revokeObserver, isAdd);
    }

    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            if (revokeMsgNotification == null || revokeMsgNotification.getMessage() == null) {
                return;
            }
            // When this message is revoked, a hidden download button means the progress layout is
            // showing, so the running download is aborted first; the dialog's button then clears
            // the flag and closes the screen.
            if (revokeMsgNotification.getMessage().isTheSame(message)) {
                if (downloadButton.getVisibility() != View.VISIBLE) {
                    pauseDownload();
                }
                revoked = true;
                MessageDialogs.showDialogFromResIds(FilePreviewActivity.this, R.string.revoke, R.string.revoke_msg_tips, R.string.i_know, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        revoked = false;
                        finish();
                    }
                });
            }
        }
    };

    Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Matched by uuid because the event carries a different object. Replacing the stored
            // message keeps getAttachStatus and the path current before the refresh with -1, which
            // chooses the layout by status only.
            if (TextUtils.equals(message.getUuid(), FilePreviewActivity.this.message.getUuid())) {
                FilePreviewActivity.this.message = message;

                updateViewsForStatus(-1);
            }
        }
    };

    Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            if (TextUtils.equals(progress.getUuid(), message.getUuid())) {
                // The float cast avoids integer division, which would give 0 until the transfer
                // finished; for example, 512 of 2048 bytes gives 0.25 times 100, which is 25.
                int progressInt = (int) ((float) progress.getTransferred() / progress.getTotal() * 100);
                // The layout switches to progress only while the shared cache still holds a future
                // for this uuid, so events arriving after pauseDownload removed it do not bring
                // the progress layout back; the text and bar are updated either way.
                AbortableFuture future = AbortableFutureCache.getInstance().futuresByUuid.get(progress.getUuid());
                if (future != null) {
                    updateViewsForStatus(progressInt);
                }

                String transferred = FileUtil.formatFileSizePrecise(progress.getTransferred());
                String total = FileUtil.formatFileSizePrecise(progress.getTotal());
                fileProgress.setText(getString(R.string.loading_file, transferred, total));
                progressBar.setProgress(progressInt);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be created after onCreate has already called updateMenuItems while the item
        // fields were still null, so visibility is applied again here from the current download
        // state.
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        openMenuItem = menu.findItem(R.id.action_open);
        sendMenuItem = menu.findItem(R.id.action_send);
        savePictureMenuItem = menu.findItem(R.id.action_save_picture);
        updateMenuItems(MessageForwardHelper.isFileDownloaded(message));
        return true;
    }

    /**
     * The null checks cover calls made before onCreateOptionsMenu has filled the item fields; such
     * calls leave the menu untouched.
     */
    private void updateMenuItems(boolean show) {
        if (openMenuItem != null) {
            openMenuItem.setVisible(show);
        }
        if (sendMenuItem != null) {
            sendMenuItem.setVisible(show);
        }
        // The save item is only ever turned on here, and only for pictures
        if (savePictureMenuItem != null && show) {
            boolean isPicture = false;
            if (message != null && message.getAttachment() instanceof FileAttachment) {
                isPicture = FileUtil.isImageFile(((FileAttachment) message.getAttachment()).getDisplayName());
            }
            if (isPicture) {
                savePictureMenuItem.setVisible(true);
            }
        }
    }

    private void saveToStorage() {
        // The result callback for request code 2 calls this method again only when grantResults
        // shows the permission was granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            // Saving happens only once write permission is held; the attachment type check skips
            // messages that carry no file.
            if (message != null && message.getAttachment() instanceof FileAttachment) {
                FileUtil.saveMessageFile(message, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact picker started with request code 1000 is handled; its data holds the
        // chosen targets that are passed to forwardMessages.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (message != null && data != null) {
                    MessageForwardHelper.forwardMessages(this, data, message, null);
                }
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // When checkNetwork returns false, the user is asked to confirm before
                // downloading; choosing OK downloads anyway, and cancelling leaves the button as
                // it is.
                if (!NetworkUtils2.checkNetwork(this)) {
                    Dialog confirmDialog =
                            MessageDialogs.showDownloadConfirmDialog(this, new MessageDialogs.ConfirmCallback() {
                                @Override
                                public void doCancelAction() {
                                }

                                @Override
                                public void doOkAction() {
                                    startDownload();
                                }
                            });
                    confirmDialog.show();
                } else {
                    startDownload();
                }
                break;
            case R.id.cancel_btn:
                pauseDownload();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveToStorage();
        }
    }

    /**
     * Falls back to the cached future when this screen never started the download itself. The
     * future is aborted and removed from the cache, so later progress events and startDownload
     * treat the download as gone; the button then offers to resume, and notifyUI is sent with the
     * message uuid.
     */
    final void pauseDownload() {
        if (downloadFuture == null) {
            downloadFuture = AbortableFutureCache.getInstance().getFuture(message);
        }
        if (downloadFuture != null) {
            downloadFuture.abort();
            AbortableFutureCache.getInstance().removeFuture(message);
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressLayout.setVisibility(View.GONE);
            updateMenuItems(false);
            downloadButton.setText(R.string.resume_download);
            fileProgress.setVisibility(View.INVISIBLE);

            notifyUI(20000, 20005, message.getUuid());
        }
    }

    /**
     * The progress layout is shown before the lookup, so the switch is visible even when an
     * existing download is reused. A new SDK download is requested and cached only when no future
     * exists for this uuid, so repeated taps or reopened screens share one download.
     */
    private void startDownload() {
        downloadButton.setVisibility(View.GONE);
        downloadProgressLayout.setVisibility(View.VISIBLE);
        fileProgress.setVisibility(View.VISIBLE);

        // Reuse an in-flight download for this message if one exists
        AbortableFutureCache futureCache = AbortableFutureCache.getInstance();
        AbortableFuture future = futureCache.futuresByUuid.get(message.getUuid());
        if (null == future) {
            MsgService msgService = NIMClient.getService(MsgService.class);
            future = msgService.downloadAttachment(message, true);
            futureCache.futuresByUuid.put(message.getUuid(), future);
        }
        downloadFuture = future;
    }

    /**
     * Only the null check uses the parameter; the attachment and path shown come from the
     * activity's current message field. The normal file panel is hidden and the image loads from
     * the local path as a file URI.
     */
    private void showPicturePreview(final IMMessage message, final boolean finishOnClick) {
        if (message == null) {
            return;
        }
        normalFilePanel.setVisibility(View.GONE);
        imagePreview.setVisibility(View.VISIBLE);
        if (this.message.getAttachment() instanceof FileAttachment) {
            final FileAttachment attachment = (FileAttachment) this.message.getAttachment();
            final String path = attachment.getPath();
            ImageHelper.display("file://" + path, imagePreview, previewImageOptions);
            imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FileUtil.isImageFile(attachment.getDisplayName()) && !TextUtils.isEmpty(path)) {
                        // Tapping wraps the local file in a new image message with its path set
                        // and its status marked transferred, so the viewer shows the local file
                        // rather than downloading it; the original message is passed along as
                        // well.
                        IMMessage picMessage = MessageSender.createImageMessage(FilePreviewActivity.this.message.getSessionId(), FilePreviewActivity.this.message.getSessionType(), new File(path));
                        FileAttachment att = (FileAttachment) picMessage.getAttachment();
                        att.setPath(path);
                        picMessage.setAttachment(att);
                        picMessage.setAttachStatus(AttachStatusEnum.transferred);
                        ExplorerIMImageActivity.startSingleImage(FilePreviewActivity.this, picMessage, FilePreviewActivity.this.message);
                        if (finishOnClick) {
                            finish();
                        }
                    }
                }
            });
        }
    }

    static {
        // Built once when the class loads, so every preview shares the same loader options.
        previewImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
