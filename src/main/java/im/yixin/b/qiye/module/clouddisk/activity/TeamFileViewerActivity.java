/*
 * Shows one team cloud-disk file with its icon, name and size, and lets the user download it, open
 * the local copy, save a copy into a chosen folder, delete it, or move it to another team folder.
 * The file's metadata arrives as a serializable intent extra and is held in mFileMeta, and its
 * absolute path decides whether a local copy already exists. Downloads go through the shared
 * DownloadTeamFileTaskManager, whose listener callbacks switch the screen between three states:
 * start, in progress and completed. Delete and move requests go through TeamFileBrowserHelper and
 * report back through the delete and move manager listeners. Runtime permission requests and
 * folder pickers report back through onRequestPermissionsResult and onActivityResult, which resume
 * the step that was waiting.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.DialogCardWrapper;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements the three manager listener interfaces so the singleton managers can call back into
 * this screen. Each download callback first checks that the file id and version match mFileMeta,
 * so reports about any other file are ignored.
 */
public class TeamFileViewerActivity extends TActionBarActivity implements
        View.OnClickListener, DeleteTeamFileTaskManager.DeleteTeamFileListener, DownloadTeamFileTaskManager.DownloadTeamFileListener, MoveTeamFileTaskManager.MoveTeamFileListener {
    /**
     * Process-wide download manager. initViews, onBackPressed and the menu handlers all query this
     * same instance to learn whether this file is already downloading.
     */
    private DownloadTeamFileTaskManager mDownloadManager = DownloadTeamFileTaskManager.getInstance();
    private TeamFileBrowserHelper mHelper;

    private View mInfoArea;
    private ImageView mFileIconView;
    private TextView mFileNameView;
    private TextView mFileSizeView;
    private TextView mProgressText;
    private View mProgressLayout;
    private ProgressBar mProgressBar;
    private View mCancelBtn;
    private Button mDownloadBtn;
    private String mFilePath;
    private PopupWindow mPopupWindow;
    private View mCannotPreviewTipsArea;
    private TextView mCannotPreviewTips;

    private TextView mMenuDownload;
    private TextView mMenuOpen;
    private TextView mMenuMore;

    private TeamFileMeta mFileMeta;
    /**
     * Starts true and is cleared by the first cancel, failure or success callback for this file.
     * onDownloadTeamFileFailed reads it so that a failure of the first download never shows the
     * file-deleted toast; only a later attempt can show it.
     */
    private boolean mIsFirstTimeDownload = true;
    /**
     * Captured once from the metadata in initDatas. It is not refreshed when onMoved reloads
     * mFileMeta.
     */
    private String mPath; // 文件路径
    /**
     * Destination chosen in the download-to folder picker. When it is set,
     * onDownloadTeamFileSucceed copies the finished download there, so a download-to request still
     * completes when the file first has to be fetched.
     */
    private String mDstFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_file_viewer);
        // initDatas must run before initViews because the views read mFileMeta and mPath. The
        // automatic download check runs after both, so it can switch the newly built views into
        // the progress state.
        initDatas();
        initViews();
        //check文件是否存在
        downloadFileIfNeed(true);
        //若文件没有全路径
        syncTeamFileListIfNeed();
    }


    private void initDatas() {
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra(
                CloudDiskConstants.INTENT_EXTRA.FILE_META);

        if (mFileMeta == null) {
            finish();
        }
        getSupportActionBar().setTitle(mFileMeta.getName());

        mPath = mFileMeta.getAbsolutePath();
        // Registering with all three singletons here pairs with the unregistration in onDestroy,
        // so manager callbacks reach this activity only between those two points.
        mDownloadManager.registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);

        mHelper = new TeamFileBrowserHelper(this);

    }

    private void initViews() {
        mInfoArea = findViewById(R.id.info_area);
        mFileIconView = (ImageView) findViewById(R.id.file_icon);
        mFileIconView.setImageResource(
                FileIconHelper.getIconByExtension(TeamFileUtil.getSuffix(mFileMeta.getName())));
        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileNameView.setText(mFileMeta.getName());
        mFileSizeView = (TextView) findViewById(R.id.file_size);
        mFileSizeView.setText(FileUtil.formatFileSizePrecise(mFileMeta.getSize()));
        mProgressText = (TextView) findViewById(R.id.file_progress);
        mProgressLayout = findViewById(R.id.download_progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // The bar works in percent, which matches the 0–100 progress values that onProgressChange
        // receives.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);
        mCannotPreviewTipsArea = findViewById(R.id.cannot_preview_tips_area);
        mCannotPreviewTips = (TextView) findViewById(R.id.cannot_preview_tips);
        initCannotPreviewTipsIcon();

        mMenuDownload = (TextView) findViewById(R.id.menu_download);
        mMenuDownload.setOnClickListener(this);
        mMenuOpen = (TextView) findViewById(R.id.menu_open);
        mMenuOpen.setOnClickListener(this);
        mMenuMore = (TextView) findViewById(R.id.menu_more);
        mMenuMore.setOnClickListener(this);

        // Picks the initial state. A download already running in the shared manager shows
        // progress, an existing local file shows the completed state with the cannot-preview tips,
        // and otherwise the download button is shown.
        if (mDownloadManager.isDownloading(mFileMeta)) {
            showProcessView();
        } else if (TeamFileUtil.exist(mPath)) {
            showCompletedView();
        } else {
            showStartView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_team_file_detail, menu);

        // The detail entry gets a custom action view so that its icon can act as the anchor view
        // for the detail popup.
        MenuItem item = menu.findItem(R.id.menu_detail);
        item.setActionView(R.layout.layout_menu_icon_item);
        final View detailIcon = item.getActionView().findViewById(R.id.icon);
        detailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPopupWindow(detailIcon);
            }
        });

        return true;
    }

    private void showDetailPopupWindow(View anchor) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_team_file_detail, null);
        TextView uploader = (TextView) popupView.findViewById(R.id.uploader);
        TextView createTime = (TextView) popupView.findViewById(R.id.create_time);
        TextView modifyTime = (TextView) popupView.findViewById(R.id.modify_time);
        TextView location = (TextView) popupView.findViewById(R.id.location);

        // Falls back to the raw creator id when the team cache returns an empty display name for
        // that member.
        String name = TeamCache.getInstance().getMemberName(mFileMeta.getGroupId(), mFileMeta.getCreator());
        uploader.setText(getString(R.string.uploader) + (TextUtils.isEmpty(name) ? mFileMeta.getCreator() : name));
        createTime.setText(getString(R.string.create_time) + DateUtil.formatDateTime(mFileMeta.getCreateTime()));
        modifyTime.setText(getString(R.string.modify_time) + DateUtil.formatDateTime(mFileMeta.getModifyTime()));
        // CloudDiskUtils.getFilePath builds the location from the metadata. syncTeamFileListIfNeed
        // pulls the team's file list in the background when the local data lacks the file's full
        // path.
        location.setText(getString(R.string.location) + CloudDiskUtils.getFilePath(mFileMeta));

        mPopupWindow = new PopupWindow(DialogCardWrapper.wrapInCard(this, popupView));
        mPopupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);

        if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mPopupWindow.setElevation(5.0f);
        }

        // A background drawable is set together with focusable and outside-touchable so that a
        // touch outside the popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Shifts the popup 2 pixels to the left and up by half the anchor's height, so it overlaps
        // the lower half of the detail icon instead of hanging below it.
        mPopupWindow.showAsDropDown(anchor, -2, -(anchor.getHeight() / 2));
    }

    private void initCannotPreviewTipsIcon() {
        // The string resource must contain the literal [icon] placeholder; its position decides
        // where the image span goes.
        String checkIcon = getString(R.string.cannot_preview_file_bottom);
        SpannableString spannableString = new SpannableString(checkIcon);
        int startIndex = checkIcon.indexOf("[icon]");
        Drawable d = getResources().getDrawable(R.drawable.icon_can_not_open);
        // The bounds must be set before the drawable goes into the ImageSpan, because the span
        // draws the drawable at those bounds.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, startIndex, startIndex + "[icon]".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCannotPreviewTips.setText(spannableString);
    }

    /**
     * isBlock true is the silent check run on open: it downloads only over Wi‑Fi and otherwise
     * does nothing. isBlock false is the download-button path, which asks for confirmation before
     * downloading on a non‑Wi‑Fi network. Both paths return early when the local file already
     * exists or checkNetwork reports no network.
     */
    private void downloadFileIfNeed(boolean isBlock) {
        if (isBlock) {
            if (TeamFileUtil.exist(mPath)) {
                return;
            }
            if (!NetworkUtils2.checkNetwork(this)) {
                return;
            }
            if (NetworkUtils2.isWifiConnected(this)) {
                startDownload();
                return;
            }
        } else {
            if (TeamFileUtil.exist(mPath)) {
                return;
            }
            if (!NetworkUtils2.checkNetwork(this)) {
                return;
            }
            if (NetworkUtils2.isWifiConnected(this)) {
                startDownload();
                return;
            }
            // Cancel leaves the start view as it is. OK goes through startDownload, so the
            // permission check still applies.
            MessageDialogs.showDownloadConfirmDialog(this, new MessageDialogs.ConfirmCallback() {
                @Override
                public void doCancelAction() {
                }

                @Override
                public void doOkAction() {
                    startDownload();
                }
            }).show();
        }
    }
    private void syncTeamFileListIfNeed() {
        if (CloudDiskUtils.checkLocalHasFullPath(mFileMeta)) {
            return;
        }
        L.d(this, "need to synce team file list for file's full path");
        // The pull runs on a plain background thread so it does not block the UI thread. Nothing
        // here waits for it or reacts when it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudDiskUtils.syncPullFileByPage(mFileMeta.getGroupId());
            }
        }).start();
    }

    private void getFile(TeamFileMeta fileMeta) {
        final Context context = UserSession.getContext();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        GetFileReqInfo getFileReqInfo = new GetFileReqInfo();
        getFileReqInfo.setFileId(fileMeta.getFileId());
        getFileReqInfo.setGroupId(fileMeta.getGroupId());
        getFileReqInfo.setVersion(fileMeta.getVersion());
        GetFileTrans getFileTrans = new GetFileTrans(getFileReqInfo);

        new GetFileTask(getFileTrans, true) {
            @Override
            protected void onSucceed(FileMetaResInfo fileMetaResInfo) {
                L.d(TeamFileViewerActivity.this, getString(R.string.get_file_succeed));

                L.d(this, "file name:" + fileMetaResInfo.getName()
                        + " file id:" + fileMetaResInfo.getFileId()
                        + " groupId:" + fileMetaResInfo.getGroupId());

                TeamFileMeta fileMeta = TeamFileMeta.fromResInfo(fileMetaResInfo);
                BaseTeamFileBrowserActivity.sCDiskDS.insertOrUpdateTeamFileMeta(fileMeta);
            }

            @Override
            protected void onFailed(int errorCode) {
                L.e(TeamFileViewerActivity.this,getString(R.string.get_file_failed));
            }
        }.execute();

    }

    private void saveFile(final String srcFilePath, final String dstFilePath) {

        // The copy runs in doInBackground so file I/O stays off the UI thread, and the toast is
        // shown from onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    TeamFileUtil.copyFile(srcFilePath, dstFilePath);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The result is false only when copyFile throws an IOException. On success the
                // toast names the destination's parent folder; for example, a destination of
                // /sdcard/Download/a.pdf reports /sdcard/Download.
                if (result != null && result) {
                    File dstFile = new File(dstFilePath);
                    ToastUtil.showToast(TeamFileViewerActivity.this, getString(R.string.download_file_save_succeed) + dstFile.getParentFile().getAbsolutePath());
                } else {
                    ToastUtil.showToast(TeamFileViewerActivity.this, getString(R.string.download_file_save_failed));
                }
            }
        }.execute();
    }

    private void startDownload() {
        // If the permission is not yet granted, the system request is sent and this method
        // returns. onRequestPermissionsResult then calls doDownload once the user grants the
        // permission under the same request code.
        if (!requestPermission(CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        doDownload();
    }

    private void doDownload() {
        try {
            // The progress view is shown before the download starts. If download throws a
            // ServerException synchronously, cancelDownload puts the start view back.
            showProcessView();
            mDownloadManager.download(mFileMeta);
        } catch (ServerException e) {
            e.printStackTrace();
            cancelDownload();
        }
    }

    private void cancelDownload() {
        // Zeroing the bar and the size text first means a retry starts from an empty display. The
        // button is then relabelled as a retry.
        onProgressChange(0, mFileMeta.getSize());
        showStartView();
        mDownloadBtn.setText(R.string.inline_email_download_again);
    }

    /**
     * Below Android M this returns true without asking, since permissions are granted at install.
     * From M on it returns true only when the permission is already granted. Otherwise it sends
     * the system request and returns false, and the caller must wait for
     * onRequestPermissionsResult with the same code.
     */
    public boolean requestPermission(int code, String permission) {
        boolean result = true;
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        code);
                result = false;
            }
        }
        return result;
    }

    /**
     * 未下载时的视图
     */
    private void showStartView() {
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
    }

    /**
     * 下载进行中的视图
     */
    private void showProcessView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        // Resets the bar to 0 and the text to zero of the full size, so the state from any earlier
        // attempt is not shown.
        onProgressChange(0, mFileMeta.getSize());
    }

    /**
     * 下载完成的视图
     */
    private void showCompletedView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        mCannotPreviewTipsArea.setVisibility(View.VISIBLE);
    }

    private void onProgressChange(int progress, long total) {
        // progress is a percentage of total bytes. For example, progress 25 with a total of
        // 4,000,000 bytes gives 0.25 × 4,000,000 = 1,000,000 bytes. The division is done in double
        // because integer division would give 0 for every value below 100.
        String curSize = FileUtil.formatFileSizePrecise((long) (((double) progress / 100.0) * total));
        String totalSize = FileUtil.formatFileSizePrecise(total);
        mProgressText.setText(getString(R.string.loading_file, curSize, totalSize));
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen cancels this file's download in the shared manager, so it does not
        // keep running after the user backs out.
        if (mDownloadManager.isDownloading(mFileMeta)) {
            mDownloadManager.cancel(mFileMeta);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton managers from calling back into, or holding on to,
        // this destroyed activity.
        mDownloadManager.unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }

        // Only what 20000 with action 20006 or 20007 is acted on. The remote and the cached team
        // for this file's group are passed to CloudDiskUtils.handleTeamRemovedOrKickOff, and every
        // other code is ignored.
        switch (r.what) {
            case 20000:
                switch (r.action) {
                    case 20006:
                    case 20007:
                        CloudDiskUtils.handleTeamRemovedOrKickOff(this, r,
                                TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress) {
        // The manager is shared, so progress for other files or for another version of this file
        // must not move this bar.
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }
        onProgressChange(progress, mFileMeta.getSize());
    }

    @Override
    public void onDownloadTeamFileCancelled(long fileId, int version) {
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }
        LogUtil.logInfo(getClass().getSimpleName(), "cancel downloading " + mFileMeta.getName());
        if (mIsFirstTimeDownload) {
            mIsFirstTimeDownload = false;
        }
        // Whether or not this was the first download, the screen returns to the start view with
        // the retry label.
        cancelDownload();
    }

    @Override
    public void onDownloadTeamFileFailed(long fileId, int version, Exception e) {
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }

        //仅当不是第一下载，并且错误码是20101时才提示文件不存在
        if (mIsFirstTimeDownload || e == null || !(e instanceof ServerException)) {
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }
        } else if (((ServerException) e).getError()
                == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST) {
            // Reached only on a later attempt that fails with a ServerException carrying
            // ERROR_FILE_ENTRY_NOT_EXIST. For example, a first failure only clears the flag, while
            // a retry that fails with that code shows the file-deleted toast.
            CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
        }
        // Every failure ends in the same reset, including failures that show no toast.
        cancelDownload();
    }

    @Override
    public void onDownloadTeamFileSucceed(long fileId, int version) {

        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }
        if (mIsFirstTimeDownload) {
            mIsFirstTimeDownload = false;
        }
        showCompletedView();
        // A destination set earlier through the folder picker is served now: the downloaded file
        // is copied there once it exists locally.
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath()) && !TextUtils.isEmpty(mDstFilePath)) {
            saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // The view is not reset here. It resets when the manager calls
                // onDownloadTeamFileCancelled for this file.
                mDownloadManager.cancel(mFileMeta);
                break;
            case R.id.download_btn:
                // The button takes the non-silent path, so on mobile data the user is asked for
                // confirmation first.
                downloadFileIfNeed(false);
                break;
            case R.id.menu_download:
                onMenuDownloadClick();
                break;
            case R.id.menu_more:
                onMenuMoreClick();
                break;
            case R.id.menu_open:
                onMenuOpenClick();
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO:
            case CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE:
                // On a grant, the request code decides which step resumes: the plain download, or
                // opening the download-to folder picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode
                            == CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE) {
                        doDownload();
                    } else if (requestCode
                            == CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO) {
                        pickFolderToDownloadTo();
                    }
                } else {
                    // When the permission was denied and the system will no longer show a
                    // rationale, as after "don't ask again", a dialog tells the user the
                    // permission is off. Otherwise the denial passes silently.
                    if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleted(boolean singleFile, List<Long> deleteFileIds) {
        // The progress dialog is dismissed on every delete report, whatever its outcome.
        ProgressDialogs.dismiss();
        // Only a single-file delete whose first id is this file closes the screen. An empty id
        // list for a single-file delete is logged as a failure, and batch results change nothing
        // here.
        if (singleFile && deleteFileIds != null && deleteFileIds.size() > 0 && mFileMeta != null && deleteFileIds.get(0).longValue() == mFileMeta.getFileId()) {
            L.d(this,getString(R.string.delete_file_succeed));
            ToastUtil.showToast(this,R.string.delete_file_succeed);
            finish();
        } else if (singleFile && deleteFileIds != null && deleteFileIds.size() == 0 && mFileMeta != null) {
            L.d(this,getString(R.string.delete_file_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_DOWNLOAD_TO
                && resultCode == Activity.RESULT_OK && data != null) {

            // If a local copy already exists it is copied at once. Otherwise the download starts,
            // and onDownloadTeamFileSucceed copies it to mDstFilePath when it finishes.
            mDstFilePath = data.getStringExtra(CloudDiskConstants.INTENT_EXTRA.DOWNLOAD_DST_FILE_PATH);

            if (TeamFileUtil.exist(mPath) && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
            } else {
                startDownload();
            }
        } else if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO
                && resultCode == RESULT_OK && data != null) {
            TeamFileMeta parentDir = (TeamFileMeta) data.getSerializableExtra(
                    CloudDiskConstants.INTENT_EXTRA.TARGET_META);
            if (parentDir == null || mFileMeta == null) {
                return;
            }
            // This progress dialog stays up until onMoved dismisses it.
            ProgressDialogs.show(this, getString(R.string.is_moving), true);
            TeamFileBrowserHelper.OperationParam<TeamFileMeta> param = new TeamFileBrowserHelper.OperationParam<>(TeamFileBrowserHelper.OPERATION_TYPE.MOVE, mFileMeta, parentDir, null, null);

            mHelper.performOperation(param);
        }
    }


    @Override
    public void onMoved(boolean singleFile, List<Long> movedFileIds) {
        ProgressDialogs.dismiss();
        if (singleFile && movedFileIds != null && movedFileIds.size() > 0 && mFileMeta != null && movedFileIds.get(0).longValue() == mFileMeta.getFileId()) {
            L.d(this,getString(R.string.move_succeed));
            ToastUtil.showToast(this,R.string.move_succeed);
            // The metadata is reloaded from the database so that later reads, such as the location
            // in the detail popup, reflect the new parent folder.
            mFileMeta = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(mFileMeta.getFileId());
        } else if (singleFile && movedFileIds != null && movedFileIds.size() == 0 && mFileMeta != null) {
            L.d(this,getString(R.string.move_failed));
        }
    }

    private void onMenuDownloadClick(){
        // Asks for write permission under the pick-folder request code, so a grant resumes at
        // pickFolderToDownloadTo.
        if (!requestPermission(
                CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        // While this file is downloading, another download-to request is refused with a toast
        // instead of opening the picker.
        if (mDownloadManager.isDownloading(mFileMeta)) {
            ToastUtil.showToast(this, R.string.file_is_downloading);
            return;
        }
        pickFolderToDownloadTo();
    }

    private void onMenuOpenClick(){
        // Opening needs a complete local copy at the metadata's current path. Otherwise a toast
        // says the file has not been downloaded yet.
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            FileUtil.openFile(this, mFileMeta.getAbsolutePath(), TeamFileUtil.getSuffix(mFileMeta.getName()), mFileMeta.getName());
        } else {
            ToastUtil.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    private void onMenuMoreClick(){
        ListDialog operationDialog = new ListDialog(this);
        operationDialog.setCancelable(true);
        operationDialog.setCanceledOnTouchOutside(true);
        operationDialog.addItem(getString(R.string.menu_remove_file), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                // The helper performs the delete, and the result comes back through onDeleted,
                // which closes this screen when it succeeds.
                TeamFileBrowserHelper.OperationParam<TeamFileMeta> param = new TeamFileBrowserHelper.OperationParam<>(TeamFileBrowserHelper.OPERATION_TYPE.DELETE, mFileMeta, null, null, null);
                mHelper.performOperation(param);
            }
        });
        operationDialog.addItem(getString(R.string.menu_move_file), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                // The picker receives the file's team. The chosen folder comes back in
                // onActivityResult under PICK_FOLDER_TO_MOVE_FILE_TO.
                Intent intent = new Intent(TeamFileViewerActivity.this, TeamFileDirPickerActivity.class);
                intent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM,
                        TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                startActivityForResult(intent, CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO);
            }
        });
        operationDialog.show();
    }

    private void pickFolderToDownloadTo() {
        // The picker receives the file's metadata and returns the chosen destination as
        // DOWNLOAD_DST_FILE_PATH, which onActivityResult stores in mDstFilePath.
        Intent intent = new Intent(this, DirPickerActivity.class);
        intent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILE_META, mFileMeta);
        startActivityForResult(intent, CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_DOWNLOAD_TO);
    }
}
