/*
 * Shows one attachment (icon, name, size) and lets the user download it, watch its progress,
 * cancel it, open the local copy, forward it to contacts or remove it from favorites. onCreate
 * must parse the intent before initView, because the display logic reads mAttachment and the
 * expiry flags. Downloads go through the shared DownloadTasks registry: initDisplay and
 * startDownload fetch a task keyed by the attachment, make this screen its listener, and onEvent
 * redraws the views as TaskState events arrive. onDestroy releases that listener link, and the
 * option menu items are shown only once a local file exists.
 */
package im.yixin.b.qiye.module.work.email.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.download.DownloadTask;
import im.yixin.b.qiye.common.download.DownloadTasks;
import im.yixin.b.qiye.common.download.TaskListener;
import im.yixin.b.qiye.common.download.TaskState;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.qiye.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 附件查看界面，带下载功能。
 */

public class AttachmentActivity extends TActionBarActivity implements View.OnClickListener, TaskListener {

    /**
     * 附件
     */

    public static final String EXTRA_ATTACHMENT = "extra_attachment";

    /**
     * 禁止再次转发
     */

    public static final String EXTRA_DISABLE_FORWARD = "extra_disable_forward";

    /**
     * 支持删除
     */

    public static final String EXTRA_SUPPORT_REMOVE = "extra_support_remove";

    /**
     * When true and no local copy exists, initDisplay swaps the download button for a disabled
     * expiry notice, and the share action shows a failure dialog instead of forwarding.
     */
    private static final String EXTRA_IS_FILE_INVALID = "is_file_invalid";

    /**
     * Not kept in a field; initDisplay reads it straight from the intent to pick the
     * picture-specific expiry text, icon and spacing.
     */
    private static final String EXTRA_IS_PICTURE_PREVIEW = "is_picture_preview";

    /**
     * Creation time and expiry are attached to a forwarded file message as the "ct" and "et"
     * remote extension entries, but only when the time is positive.
     */
    private static final String EXTRA_FILE_CREATE_TIME = "file_create_time";

    private static final String EXTRA_FILE_EXPIRE = "file_expire";

    /**
     * Request code for the contact selector; onActivityResult matches it before building the
     * forwarded message.
     */
    private static final int REQ_CODE_TRANSMIT = 100;

    private ImageView mFileIconView;

    private TextView mFileNameView;

    private TextView mFileSizeView;

    private Button mDownloadBtn;

    private View mProgressLayout;

    private View mCancelBtn;

    private ProgressBar mProgressBar;

    private TextView mProgressText;

    /**
     * Null if the intent carried no attachment; initDisplay and isAttachFileExist then return
     * early, but menu and click handlers still dereference it.
     */
    private EmailAttachment mAttachment;

    /** The task this screen listens to, so onDestroy can let it go. */
    private DownloadTask mTask;

    private boolean disableForward; // 禁止再次转发

    private boolean supportRemove; // 支持删除

    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so setMenuVisible checks them
     * before use.
     */
    private MenuItem mShareMenu;

    private MenuItem mOpenMenu;

    private boolean isFileInvalid = false; //文件是否已经失效

    /**
     * 0 when the extra is absent and -1 from the six-flag start overload; only a positive value
     * adds the ct/et extension when forwarding.
     */
    private long fileCreateTime = 0;

    /**
     * Sent unchanged as the "et" extension value; -1 whenever the caller gave no expiry.
     */
    private int fileExpire = -1;

    public static void start(Context context, EmailAttachment attachment) {
        // The four false values match the boolean overload, so forwarding and removal are allowed,
        // the file is treated as valid, and create time and expiry become -1.
        start(context, attachment, false, false, false, false);
    }

    /**
     * Leaves the forward and remove extras unset, so onParseIntent reads them as false.
     */
    public static void start(Context context, EmailAttachment attachment, boolean isFileInvalid, boolean isPicturePreview, long createTime, int expire) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentActivity.class);
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        intent.putExtra(EXTRA_IS_FILE_INVALID, isFileInvalid);
        intent.putExtra(EXTRA_IS_PICTURE_PREVIEW, isPicturePreview);
        intent.putExtra(EXTRA_FILE_CREATE_TIME, createTime);
        intent.putExtra(EXTRA_FILE_EXPIRE, expire);
        context.startActivity(intent);
    }

    public static void start(Context context, EmailAttachment attachment, boolean disableForward, boolean supportRemove, boolean isFileInvalid, boolean isPicturePreview) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentActivity.class);
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        intent.putExtra(EXTRA_DISABLE_FORWARD, disableForward);
        intent.putExtra(EXTRA_SUPPORT_REMOVE, supportRemove);
        intent.putExtra(EXTRA_IS_FILE_INVALID, isFileInvalid);
        intent.putExtra(EXTRA_IS_PICTURE_PREVIEW, isPicturePreview);
        // Writing -1 keeps fileCreateTime non-positive, so a forwarded message is built without
        // the ct/et extension.
        intent.putExtra(EXTRA_FILE_CREATE_TIME, -1);
        intent.putExtra(EXTRA_FILE_EXPIRE, -1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_preview);

        installToolbar();
        // Must run before initView, because initDisplay reads mAttachment and isFileInvalid.
        onParseIntent();
        DownloadTasks.removeFinished();
        initView();
    }

    private void initView() {
        mFileIconView = findViewById(R.id.file_icon);
        mFileNameView = findViewById(R.id.file_name);
        mFileSizeView = findViewById(R.id.file_size);
        mDownloadBtn = findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);
        mProgressLayout = findViewById(R.id.download_progress_layout);
        mProgressBar = findViewById(R.id.progress);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mProgressText = findViewById(R.id.file_progress);
        mCancelBtn.setOnClickListener(this);
        initDisplay();
    }


    /**
     * Chooses one of four states: expired with no local file, a download already in progress, a
     * file already on disk, or ready to download.
     */
    private void initDisplay() {
        if (mAttachment == null) {
            return;
        }
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        String fileName = mAttachment.getDisplayName();
        int icon = FileIconHelper.getIconByExtension(mAttachment.getExtension());
        mFileIconView.setImageResource(icon);
        mFileNameView.setText(fileName);
        mFileSizeView.setText(getString(R.string.attach_file_size, FileUtil.formatFileSizePrecise(mAttachment.getSize())));
        boolean isPicturePreview = getIntent().getBooleanExtra(EXTRA_IS_PICTURE_PREVIEW, false);
        // The expired state applies only when no local copy exists; an expired file that is still
        // on disk falls through to the normal states.
        if (isFileInvalid && !isAttachFileExist()) {
            // 文件已过期：覆写“点击下载”按钮样式；查看图片时，图标替换为默认值且增大边距以垂直居中
            mDownloadBtn.setEnabled(false);
            mDownloadBtn.setText(getString(isPicturePreview ? R.string.picture_invalid_tip : R.string.file_invalid));
            mDownloadBtn.setBackground(null);
            mDownloadBtn.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
            // The casts require the button to sit in a FrameLayout and the icon in a LinearLayout
            // in activity_attachment_preview; a different parent would throw ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDownloadBtn.getLayoutParams();
            params.setMargins(0, ScreenUtil.dpToPx(isPicturePreview ? 20 : 40), 0, 0);
            mDownloadBtn.setLayoutParams(params);
            if (isPicturePreview) {
                mFileIconView.setImageResource(R.drawable.icon_image_overdue_preview);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFileIconView.getLayoutParams();
                layoutParams.setMargins(0, ScreenUtil.dpToPx(120), 0, 0);
                layoutParams.height = ScreenUtil.dpToPx(64);
                layoutParams.width = ScreenUtil.dpToPx(80);
                mFileIconView.setLayoutParams(layoutParams);
                mFileNameView.setVisibility(View.GONE);
                mFileSizeView.setVisibility(View.GONE);
            }
        } else {
            // Tasks are shared by attachment, so reopening the screen during a download picks up
            // the running task instead of starting a new one.
            DownloadTask task = DownloadTasks.getOrCreate(mAttachment);
            if (task.state == TaskState.TASK_RUNNING) {
                showProcessView();
                if (task.state == TaskState.TASK_RUNNING) {
                    task.processor.release();
                }
                // Taking over the listener moves progress events to this screen; a previous screen
                // that still holds the task no longer receives them.
                task.listener = this;
                mTask = task;
            } else if (isAttachFileExist()) {
                showCompletedView();
            } else {
                showStartView();
            }
        }
    }

    /**
     * Email attachments (non-empty mid) are checked through EmailHelper using the message id and
     * path; all others only check whether the path exists on disk.
     */
    private boolean isAttachFileExist() {
        if (mAttachment == null) {
            return false;
        }
        if (isEmailAttachFile()) {
            return EmailHelper.isAttachFileHasDownloaded(mAttachment.getMid(), mAttachment.getPath());
        } else {
            return FileUtil.fileExists(mAttachment.getPath());
        }
    }

    private boolean isEmailAttachFile() {
        return mAttachment != null && !TextUtils.isEmpty(mAttachment.getMid());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.action == 3021) {
            finish();
        }
    }

    /**
     * Both byte counts are formatted for the "completed of total" label; the bar takes the percent
     * truncated to an int, so 45.9 shows as 45.
     */
    private void onAttachmentProgressChange(double progress, long completed, long total) {
        String c = FileUtil.formatFileSizePrecise(completed);
        String t = FileUtil.formatFileSizePrecise(total);
        mProgressText.setText(getString(R.string.loading_file, c, t));
        mProgressBar.setProgress((int) progress);
    }

    protected void onParseIntent() {
        mAttachment = (EmailAttachment) getIntent().getSerializableExtra(EXTRA_ATTACHMENT);
        disableForward = getIntent().getBooleanExtra(EXTRA_DISABLE_FORWARD, false);
        supportRemove = getIntent().getBooleanExtra(EXTRA_SUPPORT_REMOVE, false);
        isFileInvalid = getIntent().getBooleanExtra(EXTRA_IS_FILE_INVALID, false);
        // The fallback here is 0, not -1, so a missing create time also disables the forward
        // extension.
        fileCreateTime = getIntent().getLongExtra(EXTRA_FILE_CREATE_TIME, 0);
        fileExpire = getIntent().getIntExtra(EXTRA_FILE_EXPIRE, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        mShareMenu = menu.findItem(R.id.action_send);
        mOpenMenu = menu.findItem(R.id.action_open);
        MenuItem removeMenu = menu.findItem(R.id.action_remove);
        // Removal is shown only when the caller asked for it; open and share then follow whether
        // the file exists locally.
        removeMenu.setVisible(supportRemove);
        setMenuVisible(isAttachFileExist());
        return true;
    }

    private void setMenuVisible(boolean visible) {
        if (mOpenMenu != null) {
            mOpenMenu.setVisible(visible);
        }
        if (mShareMenu != null) {
            // Share needs both a local file and forwarding allowed, e.g. a downloaded file with
            // disableForward true shows Open but not Share.
            visible = visible & !disableForward;
            mShareMenu.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open:
                FileUtil.openFile(this, mAttachment.getPath(), mAttachment.getExtension(), mAttachment.getDisplayName());
                break;
            case R.id.action_send:
                // Even with a local copy, an expired file is refused here; returning early skips
                // the super call.
                if (isFileInvalid) {
                    MessageDialogs.showForwardFailedDialog(this, 0, null); //已失效文件不能转发
                    return true;
                } else {
                    selectContact();
                }
                break;
            case R.id.action_remove:
                // Only attachments opened from favorites carry a FavorModel; otherwise the remove
                // action does nothing.
                if (mAttachment.getExtra() instanceof FavorModel) {//从收藏进来的
                    //删除收藏
                    FavorHelper.hintForDeleteFavor(this, ((FavorModel) mAttachment.getExtra()).getMsgUUID());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_TRANSMIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Forwarding sends the local copy at the attachment path; if that file is gone,
                // the selected contacts are silently ignored.
                String filePath = mAttachment.getPath();
                File file = new File(filePath);
                if (file.exists()) {
                    IMMessage message;
                    // A positive create time builds the message with MessageBuilder and attaches
                    // ct/et so receivers get the expiry data; otherwise MessageSender builds a
                    // plain file message.
                    if (fileCreateTime > 0) {
                        message = MessageBuilder.createFileMessage(null, null, file, mAttachment.getDisplayName(), "file");
                        Map<String, Object> ext = new HashMap<>();
                        ext.put("ct", fileCreateTime);
                        ext.put("et", fileExpire);
                        message.setRemoteExtension(ext);
                    } else {
                        message = MessageSender.createFileMessage(null, null, file, mAttachment.getDisplayName());
                    }
                    MessageForwardHelper.forwardMessages(this, data, message, new TransferProxy());
                }
            }
        }
    }

    /**
     * 申请权限
     */
    public boolean requestPermission(int requestCode, String permission) {
        // Returns true when the permission is already granted or the API level is below M;
        // otherwise it asks and returns false, and the answer arrives in
        // onRequestPermissionsResult.
        boolean retValue = true;
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            int permissionState = ActivityCompat.checkSelfPermission(this, permission);
            // 动态申请权限
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * @param requestCode  The request code passed in {@link #requestPermission(int, String)}.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Request code 2 comes from doDownload, so a grant re-enters it; that passes the
                // permission check this time and continues to the size and Wi-Fi checks.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    doDownload();
                } else {
                    if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
                        // 检查此次权限申请回复
                        boolean isCheck = permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);
                        // The dialog appears only for a non-empty denial where the system will not
                        // show a rationale; an empty permissions array sets isCheck to true and
                        // shows nothing.
                        if (!isCheck) {
                            // 用户已选择不再询问
                            MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                        }
                    }
                }
                break;
            }
        }
    }

    private void doDownload() {
        // The checks run in order: network, storage permission, size limit, then Wi-Fi. Any
        // failing step stops the download, and the permission step resumes it later through the
        // callback.
        if (!NetworkUtils2.checkNetwork(this)) {
            return;
        }

        if (!requestPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        // The size is divided by 1 MiB with integer division before comparing, so 105,000,000
        // bytes gives 100 and is allowed, while 106,000,000 gives 101 and is refused.
        if (isFileTooLarge()) {
            MessageDialogs.showDialogFromResIds(this, R.string.attach_is_too_large, R.string.download_on_the_computer, R.string.i_know, true, null);
            return;
        }
        // 检测WIFI 相关
        if (!NetworkUtils2.isWifiConnected(this)) {
            // On mobile data the download starts only after the user confirms; cancelling the
            // dialog leaves the start view unchanged.
            MessageDialogs.showDownloadConfirmDialog(this, new MessageDialogs.ConfirmCallback() {
                @Override
                public void doOkAction() {
                    startDownload();
                }

                @Override
                public void doCancelAction() {
                }
            }).show();
        } else {
            startDownload();
        }
    }

    /**
     * 文件过大时提示电脑下载
     */
    private boolean isFileTooLarge() {
        // 文件大于100M时 使用桌面下载
        return (mAttachment.getSize() / (1024 * 1024)) > 100;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                doDownload();
                break;
            case R.id.cancel_btn:
                cancelDownload();
                break;
            default:
                break;
        }
    }

    private void cancelDownload() {
        // Also used after TASK_FAILED: the task is cancelled, any partial file is removed, the bar
        // is reset to 0 of the full size, and the button offers the download again.
        DownloadTasks.cancelTask(mAttachment);
        deleteAttach();
        onAttachmentProgressChange(0, 0, mAttachment.getSize());
        showStartView();
        mDownloadBtn.setText(R.string.inline_email_download_again);
    }

    private void deleteAttach() {
        // Email attachments are never deleted here; only files found by plain path are removed,
        // and a failed delete is only logged.
        if (!isEmailAttachFile()) {
            try {
                File file = new File(mAttachment.getPath());
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownload() {
        DownloadTask task = DownloadTasks.getOrCreate(mAttachment);
        task.listener = this;
        mTask = task;
        // The state is set to TASK_START and this screen becomes the listener before start(), so
        // the first events reach this screen.
        task.state = TaskState.TASK_START;
        task.start();
    }

    @Override
    protected void onDestroy() {
        // Clears the link only if it still points here, so a newer screen that took over the same
        // shared task keeps its listener.
        if (mTask != null && mTask.listener == this) {
            mTask.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(TaskState event, Object... args) {
        // Events that arrive while the screen is finishing are dropped, so no views are updated or
        // files opened.
        if (isFinishing()) {
            return;
        }
        final long completed;
        final long total;
        switch (event) {
            case TASK_START:
                showProcessView();
                break;
            case TASK_RUNNING:
                // args must hold the completed and total byte counts as Long, in that order; the
                // casts unbox them.
                completed = (long) args[0];
                total = (long) args[1];
                //服务器返回总大小为0且已经完成的 总大小为0的文件
                if (total == 0) {
                    // A zero total would make the long division throw ArithmeticException, so it
                    // is shown as 100 percent instead.
                    onAttachmentProgressChange(100, completed, total);
                    break;
                }
                // The division runs on longs before widening, so the percent is whole: 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                final double progress = 100 * completed / total;
                onAttachmentProgressChange(progress, completed, total);
                break;
            case TASK_COMPLETE:
                // Unlike showCompletedView, completion also opens the downloaded file right away.
                setMenuVisible(true);
                mDownloadBtn.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                FileUtil.openFile(this, mAttachment.getPath(), mAttachment.getExtension(), mAttachment.getDisplayName());
                break;
            case TASK_FAILED:
                ToastUtil.showToast(this, R.string.download_failed_and_try_again);
                cancelDownload();
                break;
        }
    }

    /**
     * Hides the download controls and shows the open and share actions, with share still subject
     * to disableForward.
     */
    private void showCompletedView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        setMenuVisible(true);
    }

    private void showStartView() {
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        setMenuVisible(false);
    }

    private void showProcessView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        // Resets the label and bar to zero of the attachment's full size until the first
        // TASK_RUNNING event replaces them.
        onAttachmentProgressChange(0, 0, mAttachment.getSize());
    }

    private void selectContact() {
        // The result returns through onActivityResult under REQ_CODE_TRANSMIT.
        ContactSelectActivity.startForResult(this, SelectorConfigs.forwardConfig(""), REQ_CODE_TRANSMIT);
    }

    /**
     * Sends the given file directly to one session through MessageSender, without the contact
     * selector or the ct/et extension.
     */
    public void sendFileMsg(String sessionId, SessionTypeEnum sessionTypeEnum, String displayName, File file) {
        IMMessage message = MessageSender.createFileMessage(sessionId, sessionTypeEnum, file, displayName);
        MessageSender.sendMessage(message);
    }
}
