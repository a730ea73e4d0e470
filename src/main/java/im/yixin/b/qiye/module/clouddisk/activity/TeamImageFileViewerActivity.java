/*
 * Shows one team cloud-disk image file: it downloads the file to its local path when missing, then
 * displays it either as a zoomable bitmap or as an animated GIF. initDatas reads the file metadata
 * from the intent and registers the activity with the shared download, delete and move task
 * managers, and initViews picks the start, in-progress or completed UI. The download callbacks
 * then drive the progress bar and image loading, and each one first checks the file id and
 * version. The bottom menu saves the local copy into the pictures folder, opens it in another app,
 * or deletes or moves it through TeamFileBrowserHelper. A permission request defers the download
 * or save until onRequestPermissionsResult.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.DialogCardWrapper;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.model.core.UserSession;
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
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the three task-manager listener interfaces so the shared managers can call back into
 * this screen. The callbacks carry file ids rather than meta objects, so each one compares them
 * against mFileMeta before acting.
 */
public class TeamImageFileViewerActivity extends TActionBarActivity implements View.OnClickListener,
        DeleteTeamFileTaskManager.DeleteTeamFileListener,
        DownloadTeamFileTaskManager.DownloadTeamFileListener,
        MoveTeamFileTaskManager.MoveTeamFileListener {

    /**
     * Request code for the folder picker; onActivityResult starts a move only when this code comes
     * back with RESULT_OK and a target folder.
     */
    private static final int REQUEST_CODE_MOVE =
            CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO;
    /**
     * Permission request codes; after a grant, onRequestPermissionsResult maps the download code
     * to doDownload and the save code to doSave.
     */
    private static final int REQUEST_PERMISSION_CODE_DOWNLOAD =
            CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE;
    private static final int REQUEST_PERMISSION_CODE_SAVE =
            CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_SAVE_IMAGE;

    /**
     * Both image views sit in the layout; loadImage makes exactly one visible, chosen by whether
     * the file name is a GIF.
     */
    private MultiTouchZoomableImageView mImageView;
    private GifImageView mGifImageView;

    private ImageView mFileIconView;
    private TextView mFileNameView;
    private TextView mFileSizeView;
    private Button mDownloadBtn;
    private View mCancelBtn;
    private View mProgressLayout;
    private TextView mProgressText;
    private ProgressBar mProgressBar;

    private TextView mMenuSave;
    private TextView mMenuOpen;
    private PopupWindow mPopupWindow;
    private TextView mMenuMore;

    private View mNoImageArea;

    /**
     * Metadata of the file on screen, read from the intent extra; onMoved replaces it with the
     * database copy after a successful move.
     */
    private TeamFileMeta mFileMeta;

    /**
     * Shared manager instance; initDatas registers this activity as a listener and onDestroy
     * unregisters it.
     */
    private DownloadTeamFileTaskManager mDownloadManager = DownloadTeamFileTaskManager.getInstance();

    private TeamFileBrowserHelper mHelper;

    /**
     * Starts true and is cleared by the first matching succeed, fail or cancel callback. While it
     * is still true, a failure shows no already-deleted toast.
     */
    private boolean mIsFirstTimeDownload = true;

    /**
     * Local path taken once from mFileMeta.getAbsolutePath(); loadImage, initViews and
     * downloadFileIfNeed all read it.
     */
    private String mPath;
    private String mFilePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_image_file_viewer);
        initDatas();
        initViews();
        downloadFileIfNeed(true);
        syncTeamFileListIfNeed();
    }

    /**
     * Reads the serialized TeamFileMeta extra and registers this activity with the three task
     * managers. The helper built here later performs delete and move operations for this file.
     */
    private void initDatas() {
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra(
                CloudDiskConstants.INTENT_EXTRA.FILE_META);
        if (mFileMeta == null) {
            finish();
        }
        this.getSupportActionBar().setTitle(mFileMeta.getName());
        mPath = mFileMeta.getAbsolutePath();
        mDownloadManager.registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        mHelper = new TeamFileBrowserHelper(this);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mNoImageArea = findViewById(R.id.no_image_area);
        mFileIconView = (ImageView) findViewById(R.id.file_icon);
        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileNameView.setText(mFileMeta.getName());
        mFileSizeView = (TextView) findViewById(R.id.file_size);
        mFileSizeView.setText(FileUtil.formatFileSizePrecise(mFileMeta.getSize()));

        mProgressText = (TextView) findViewById(R.id.file_progress);
        mProgressLayout = findViewById(R.id.download_progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // The bar works in percent, matching the 0 to 100 progress values passed to
        // onProgressChange.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);
        mImageView = (MultiTouchZoomableImageView) findViewById(R.id.image_view);
        mGifImageView = (GifImageView) findViewById(R.id.gif_image_view);
        mMenuSave = (TextView) findViewById(R.id.menu_save);
        mMenuSave.setOnClickListener(this);
        mMenuOpen = (TextView) findViewById(R.id.menu_open);
        mMenuOpen.setOnClickListener(this);
        mMenuMore = (TextView) findViewById(R.id.menu_more);
        mMenuMore.setOnClickListener(this);
        if (mDownloadManager.isDownloading(mFileMeta)) {
            showProcessView();
        } else if (TeamFileUtil.exist(mPath)) {
            showCompletedView();
        } else {
            showStartView();
        }
    }

    /**
     * 显示文件详情
     */
    private void showDetailPopupWindow(View anchor) {
        View view = getLayoutInflater().inflate(R.layout.popup_team_file_detail, null);
        TextView uploader = (TextView) view.findViewById(R.id.uploader);
        TextView createTime = (TextView) view.findViewById(R.id.create_time);
        TextView modifyTime = (TextView) view.findViewById(R.id.modify_time);
        TextView location = (TextView) view.findViewById(R.id.location);
        String creatorName = TeamCache.getInstance().getMemberName(mFileMeta.getGroupId(), mFileMeta.getCreator());
        uploader.setText(getString(R.string.uploader) + (TextUtils.isEmpty(creatorName) ? mFileMeta.getCreator() : creatorName));
        createTime.setText(getString(R.string.create_time) + DateUtil.formatDateTime(mFileMeta.getCreateTime()));
        modifyTime.setText(getString(R.string.modify_time) + DateUtil.formatDateTime(mFileMeta.getModifyTime()));
        location.setText(getString(R.string.location) + CloudDiskUtils.getFilePath(mFileMeta));
        mPopupWindow = new PopupWindow(DialogCardWrapper.wrapInCard(this, view));
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mPopupWindow.setElevation(5.0f);
        }
        // An empty BitmapDrawable background is set together with focusable and outside-touchable,
        // so touches outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Drops the popup below the anchor, shifted 2 pixels left and raised by half the anchor's
        // height, so it overlaps the lower half of the menu icon.
        mPopupWindow.showAsDropDown(anchor, -2, -(anchor.getHeight() / 2));
    }

    /**
     * 加载图片来显示
     */
    private void loadImage() {
        mNoImageArea.setVisibility(View.GONE);
        File file = new File(mPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The GIF decision comes from the file name, not from the decoded content.
        if (TeamFileUtil.isGifFile(mFileMeta.getName())) {
            mImageView.setVisibility(View.GONE);
            mGifImageView.setVisibility(View.VISIBLE);
            mGifImageView.setImageURI(Uri.fromFile(file));
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mGifImageView.setVisibility(View.GONE);
            if (bitmap != null) {
                mImageView.setBitmap(bitmap);
            }
        }
    }

    /**
     * 如果没有下载文件就开始下载
     */
    private void downloadFileIfNeed(boolean fromCreate) {
        if (TeamFileUtil.exist(mPath)) {
            loadImage();
        } else {
            // Without a network this returns without starting anything.
            if (!NetworkUtils2.checkNetwork(this)) {
                return;
            }

            if (NetworkUtils2.isWifiConnected(this)) {
                startDownload();
            } else {
                if (!fromCreate) {
                    MessageDialogs.showDownloadConfirmDialog(this, new MessageDialogs.ConfirmCallback() {
                        @Override
                        public void doOkAction() {
                            startDownload();
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }).show();
                    return;
                }
            }
        }
    }

    /**
     * When CloudDiskUtils reports that the local data lacks this file's full path, it pulls the
     * team's file list page by page on a new background thread. The UI thread is not blocked.
     */
    private void syncTeamFileListIfNeed() {
        if (!CloudDiskUtils.checkLocalHasFullPath(mFileMeta)) {
            L.d(this, "need to synce team file list for file's full path");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudDiskUtils.syncPullFileByPage(mFileMeta.getGroupId());
                }
            }).start();
        }
    }


    /**
     * Fetches the metadata for the file's id, group and version, and on success stores it in the
     * shared cloud-disk data source through insertOrUpdateTeamFileMeta. It sends no request when
     * no network is available, and a failure is only logged.
     */
    private void getFile(TeamFileMeta fileMeta) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            return;
        }
        GetFileReqInfo reqInfo = new GetFileReqInfo();
        reqInfo.setFileId(fileMeta.getFileId());
        reqInfo.setGroupId(fileMeta.getGroupId());
        reqInfo.setVersion(fileMeta.getVersion());
        GetFileTrans trans = new GetFileTrans(reqInfo);
        GetFileTask task = new GetFileTask(trans, true) {

            @Override
            protected void onFailed(int errorCode) {
                L.e(TeamImageFileViewerActivity.this, getString(R.string.get_file_failed));
            }

            @Override
            protected void onSucceed(FileMetaResInfo fileMetaResInfo) {
                L.d(TeamImageFileViewerActivity.this, getString(R.string.get_file_succeed));
                L.d(this, "file name:" + fileMetaResInfo.getName()
                        + " file id:" + fileMetaResInfo.getFileId()
                        + " groupId:" + fileMetaResInfo.getGroupId());
                TeamFileMeta fileMeta =  TeamFileMeta.fromResInfo(fileMetaResInfo);
                BaseTeamFileBrowserActivity.sCDiskDS.insertOrUpdateTeamFileMeta(fileMeta);
            }
        };
        task.execute();
    }

    /**
     * 开始下载该文件
     */
    private void startDownload() {
        if (!requestPermission(REQUEST_PERMISSION_CODE_DOWNLOAD, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        doDownload();
    }

    /**
     * Switches to the progress UI before handing the file to the manager. A ServerException thrown
     * by download reverts to the start view through cancelDownload.
     */
    private void doDownload() {
        try {
            showProcessView();
            mDownloadManager.download(mFileMeta);
        } catch (ServerException e) {
            e.printStackTrace();
            cancelDownload();
        }

    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        onProgressChange(0, mFileMeta.getSize());
        showStartView();
        mDownloadBtn.setText(R.string.inline_email_download_again);
    }

    /**
     * Returns true when the action may proceed now: on versions below M, or when the permission is
     * already granted. Otherwise it fires the system request with requestCode and returns false,
     * and the caller must wait for onRequestPermissionsResult.
     */
    public boolean requestPermission(int requestCode, String permission) {
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 显示未开始状态ui
     */
    private void showStartView() {
        // The three state methods set the same three views; only the start state shows the
        // download button.
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
    }

    /**
     * 显示进行中状态ui
     */
    private void showProcessView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        // Each entry into the in-progress state restarts the display at 0 percent.
        onProgressChange(0, mFileMeta.getSize());
    }

    /**
     * 显示完成状态ui
     */
    private void showCompletedView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
    }

    /**
     * 进度变化
     *
     */
    private void onProgressChange(int progress, long total) {
        // Dividing by 100 as a double avoids integer division, which would turn every progress
        // below 100 into 0.
        String loadedProgress = FileUtil.formatFileSizePrecise((long) (total * (progress / (double) 100)));
        String totalProgress = FileUtil.formatFileSizePrecise(total);
        mProgressText.setText(getString(R.string.loading_file, loadedProgress, totalProgress));
        mProgressBar.setProgress(progress);
    }

    /**
     * Builds the target in the public pictures folder from only the last component of the name,
     * then compares canonical paths so the result must sit directly in that folder. For example, a
     * name of ".." keeps getName() as "..", which resolves above the base folder, so the check
     * throws IOException. basePath is concatenated directly, so the check passes only when it ends
     * with a separator.
     */
    private String getPictureSavePath(String fileName) throws IOException {
        String basePath = StorageUtils.getPicturesPath(true);
        String filePath = basePath + new File(fileName).getName();
        File baseDir = new File(basePath).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        if (!baseDir.equals(target.getParentFile())) {
            throw new IOException("invalid file name: " + fileName);
        }
        return filePath;
    }

    /**
     * Copies the downloaded file into the pictures folder and inserts a MediaStore row pointing at
     * the copy. Any IOException, including a rejected name from getPictureSavePath, shows the
     * failure toast instead.
     */
    private void doSave() {
        String fileName = mFileMeta.getName();
        try {
            String filePath = getPictureSavePath(fileName);
            TeamFileUtil.copyFile(mFileMeta.getAbsolutePath(), filePath);
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, filePath);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ToastUtil.showToast(this, R.string.picture_save_to);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.picture_save_fail);
        }
    }

    /**
     * 保存到图库
     */
    private void onMenuSaveClick() {
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            String fileName = mFileMeta.getName();
            String filePath;
            try {
                filePath = getPictureSavePath(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, R.string.picture_save_fail);
                return;
            }
            if (new File(filePath).exists()) {
                ToastUtil.showToast(this, R.string.picture_save_to);
                return;
            }
            if (!requestPermission(REQUEST_PERMISSION_CODE_SAVE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            doSave();
        } else {
            ToastUtil.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    /**
     * 通过第三方打开
     */
    private void onMenuOpenClick() {
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            FileUtil.openFile(this, mFileMeta.getAbsolutePath(), TeamFileUtil.getSuffix(mFileMeta.getName()), mFileMeta.getName());
        } else {
            ToastUtil.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    /**
     * 更多操作
     */
    private void onMenuMoreClick() {
        ListDialog listDialog = new ListDialog(this);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.addItem(getString(R.string.menu_remove_file), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                TeamFileBrowserHelper.OperationParam param = new TeamFileBrowserHelper.OperationParam(
                        TeamFileBrowserHelper.OPERATION_TYPE.DELETE, mFileMeta, null, null, null);
                mHelper.performOperation(param);
            }
        });
        listDialog.addItem(getString(R.string.menu_move_file), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                Intent intent = new Intent(TeamImageFileViewerActivity.this, TeamFileDirPickerActivity.class);
                intent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM,
                        TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                TeamImageFileViewerActivity.this.startActivityForResult(intent, REQUEST_CODE_MOVE);
            }
        });
        listDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE_DOWNLOAD:
            case REQUEST_PERMISSION_CODE_SAVE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == REQUEST_PERMISSION_CODE_DOWNLOAD) {
                        doDownload();
                    } else if (requestCode == REQUEST_PERMISSION_CODE_SAVE) {
                        doSave();
                    }
                } else {
                    if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) &&
                            permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title,
                                R.string.open_ablum_permission, R.string.login_kickout_ok, true, null
                        );
                    }
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MOVE && resultCode == RESULT_OK && data != null) {
            TeamFileMeta targetDirFile = (TeamFileMeta) data.getSerializableExtra(
                    CloudDiskConstants.INTENT_EXTRA.TARGET_META);
            if (targetDirFile != null && mFileMeta != null) {
                ProgressDialogs.show(this, getString(R.string.is_moving), true);
                TeamFileBrowserHelper.OperationParam param = new TeamFileBrowserHelper.OperationParam(
                        TeamFileBrowserHelper.OPERATION_TYPE.MOVE, mFileMeta, targetDirFile, null, null);
                mHelper.performOperation(param);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team_file_detail, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_detail);
        menuItem.setActionView(R.layout.layout_menu_icon_item);
        final View detailIcon = menuItem.getActionView().findViewById(R.id.icon);
        detailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPopupWindow(detailIcon);
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloadManager.unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onBackPressed() {
        if (mDownloadManager.isDownloading(mFileMeta)) {
            mDownloadManager.cancel(mFileMeta);
        }
        super.onBackPressed();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        if (remote.what == 20000) {
            switch (remote.action) {
                case 20006:
                case 20007:
                    CloudDiskUtils.handleTeamRemovedOrKickOff(this, remote,
                            TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDownloadTeamFileProgressUpdate(long id, int version, int progress) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            onProgressChange(progress, mFileMeta.getSize());
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onDownloadTeamFileCancelled(long id, int version) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            LogUtil.logInfo(getClass().getSimpleName(), "cancel downloading " + mFileMeta.getName());
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }
            cancelDownload();
        }
    }

    @Override
    public void onDownloadTeamFileFailed(long id, int version, Exception exception) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            if (mIsFirstTimeDownload || exception == null || !(exception instanceof ServerException)) {
                if (mIsFirstTimeDownload) {
                    mIsFirstTimeDownload = false;
                }
            } else if (((ServerException) exception).getError()
                    == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST) {
                CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
            }
            cancelDownload();
        }
    }

    @Override
    public void onDownloadTeamFileSucceed(long id, int version) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }
            loadImage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                mDownloadManager.cancel(mFileMeta);
                break;
            case R.id.download_btn:
                downloadFileIfNeed(false);
                break;
            case R.id.menu_save:
                onMenuSaveClick();
                break;
            case R.id.menu_open:
                onMenuOpenClick();
                break;
            case R.id.menu_more:
                onMenuMoreClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleted(boolean singleFile, List<Long> fileIds) {
        ProgressDialogs.dismiss();
        if (singleFile && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.delete_file_succeed));
                ToastUtil.showToast(this, R.string.delete_file_succeed);
                finish();
            }
        } else if (singleFile && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.delete_file_failed));
        }
    }

    @Override
    public void onMoved(boolean singleFile, List<Long> fileIds) {
        ProgressDialogs.dismiss();
        if (singleFile && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtil.showToast(this, R.string.move_succeed);
                mFileMeta = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(mFileMeta.getFileId());
            }
        } else if (singleFile && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.move_failed));
        }
    }
}
