/*
 * Shows a team cloud-disk file in a WebView preview and offers download, save-to-folder, open,
 * delete and move actions for it. onCreate reads the TeamFileMeta from the intent and registers
 * the activity with the download, delete and move task-manager singletons. It then fetches a
 * ticket on a background thread and posts the preview URL load back to the UI thread. Downloads
 * pass permission checks and a folder picker, and when the download manager reports success for
 * this file's id and version, the local copy is copied to the picked destination. onMoved replaces
 * mFileMeta with the database copy, and onDestroy unregisters the listeners.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.dialog.DownLoadProgressDialog;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetTicketTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetTicketReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetTicketTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;
import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.b.qiye.common.server.ServerEnv;
import im.yixin.b.qiye.common.ui.views.dialog.DialogCardWrapper;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 办公文件预览界面
 */
public class TeamOfficeFileViewerActivity extends TActionBarActivity implements View.OnClickListener,
        DeleteTeamFileTaskManager.DeleteTeamFileListener, 
        DownloadTeamFileTaskManager.DownloadTeamFileListener,
        MoveTeamFileTaskManager.MoveTeamFileListener {
    /**
     * Created in initWebView; it shows either the raw text of a .txt-like file or the
     * server-converted preview page.
     */
    private WebView mPreviewWebview;

    /**
     * The file on screen, read from the intent extra. Every task-manager callback compares the
     * incoming fileId and version against it before acting, and onMoved replaces it with the
     * database copy.
     */
    private TeamFileMeta mFileMeta;

    // 本地路径
    private String mPath;
    private String mFilePath;

    /**
     * Created once in initViews and reused for every download; shown in doDownload and dismissed
     * by the success, failure and cancel callbacks.
     */
    private DownLoadProgressDialog mDownloadingPd;
    /**
     * Shared singleton that reports every download to every registered listener, which is why each
     * download callback filters by file id and version.
     */
    private DownloadTeamFileTaskManager mDownloadManager = DownloadTeamFileTaskManager.getInstance();
    /**
     * Each tap on the detail icon builds a new popup and stores it here.
     */
    private PopupWindow mPopupWindow;

    /**
     * Runs delete and move operations; their results come back through onDeleted and onMoved.
     */
    private TeamFileBrowserHelper mHelper;

    /** 下载至 */
    private String mDstFilePath;

    /**
     * Bottom-menu buttons; all three share this activity as click listener and are dispatched by
     * view id in onClick.
     */
    private TextView mMenuDownload;
    private TextView mMenuOpen;
    private TextView mMenuMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_office_file_viewer);

        // initDatas finishes the activity when the intent has no file meta, so onCreate must
        // return before any step that dereferences mFileMeta.
        initDatas();
        if (mFileMeta == null) {
            return;
        }

        initViews();

        // Both calls start their own background threads, so onCreate returns without waiting for
        // the ticket or the list sync.
        loadPreviewPage();
        syncTeamFileListIfNeed();
    }

    /***
     * 初始化数据
     */
    private void initDatas() {

        // Same extra key that pickFolderToDownloadTo later uses to pass the meta to
        // DirPickerActivity.
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra(
                CloudDiskConstants.INTENT_EXTRA.FILE_META);
        if (mFileMeta == null) {
            finish();
            return;
        }

        getSupportActionBar().setTitle(mFileMeta.getName());
        // Local cache location; downloadFileIfNeed and onActivityResult test it to decide whether
        // a download is needed before opening or copying.
        mPath = mFileMeta.getAbsolutePath();

        // Registration with the three singletons must be matched by the unregister calls in
        // onDestroy, or the managers would keep calling into a destroyed activity.
        mDownloadManager.registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        mHelper = new TeamFileBrowserHelper(this);
    }

    /***
     * 初始化
     */
    private void initViews() {
        initWebView();

        mMenuDownload = (TextView) findViewById(R.id.menu_download);
        mMenuDownload.setOnClickListener(this);
        mMenuOpen = (TextView) findViewById(R.id.menu_open);
        mMenuOpen.setOnClickListener(this);
        mMenuMore = (TextView) findViewById(R.id.menu_more);
        mMenuMore.setOnClickListener(this);

        // Progress values from onDownloadTeamFileProgressUpdate are read against a maximum of 100.
        // The dialog is not cancelable, so the back key does not dismiss it.
        mDownloadingPd = new DownLoadProgressDialog(this);
        mDownloadingPd.setMax(100);
        mDownloadingPd.setProgress(0);
        mDownloadingPd.setCancelable(false);
    }

    /**
     * Builds a detail popup showing uploader, creation and modification times and the file's
     * location in the team drive, anchored to the action-bar icon. The drop-down offset is -2 px
     * horizontally and minus half the anchor height vertically, so for a 48 px icon the popup
     * starts 24 px above the icon's bottom edge, overlapping its lower half.
     */
    private void showDetailPopupWindow(View anchor) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_team_file_detail, null);
        TextView tvUploader = (TextView) popupView.findViewById(R.id.uploader);
        TextView tvCreateTime = (TextView) popupView.findViewById(R.id.create_time);
        TextView tvModifyTime = (TextView) popupView.findViewById(R.id.modify_time);
        TextView tvLocation = (TextView) popupView.findViewById(R.id.location);

        // When the team cache has no display name, whether null or empty, the raw creator value is
        // shown instead.
        String displayName = TeamCache.getInstance().getDisplayName(mFileMeta.getGroupId(), mFileMeta.getCreator());
        tvUploader.setText(getString(R.string.uploader)+(TextUtils.isEmpty(displayName)? mFileMeta.getCreator(): displayName));
        tvCreateTime.setText(getString(R.string.create_time)+DateUtil.formatDateTime(mFileMeta.getCreateTime()));
        tvModifyTime.setText(getString(R.string.modify_time)+DateUtil.formatDateTime(mFileMeta.getModifyTime()));
        tvLocation.setText(getString(R.string.location)+CloudDiskUtils.getFilePath(mFileMeta));
        mPopupWindow = new PopupWindow(DialogCardWrapper.wrapInCard(this, popupView));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置阴影
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mPopupWindow.setElevation(5.0f);
        }
        // A non-null background, together with focusable and outside-touchable, lets a tap outside
        // the popup or the back key dismiss it; on older platform versions outside-touch dismissal
        // only works when a background is set.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 调用showAsDropDown使popup显示的位置位于anchor之下
        mPopupWindow.showAsDropDown(anchor, -2, -(anchor.getHeight() / 2));
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        mPreviewWebview = (WebView) findViewById(R.id.preview_webview);

        WebSettings webSettings = mPreviewWebview.getSettings();
        // JavaScript must be on for the preview page to call loadComplete on the object registered
        // below.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Starts at 100% scale; zoom stays available by pinch because the built-in controls are
        // enabled but not displayed.
        mPreviewWebview.setInitialScale(100);

        // Exposed to page scripts as the global object PreView, so the page can report completion
        // through PreView.loadComplete(gid, fid).
        mPreviewWebview.addJavascriptInterface(new LoadProgressJSInterface(), "PreView");

        // The URL-loading and SSL overrides only delegate to the default behaviour; the one added
        // step is closing the loading dialog when a page finishes.
        mPreviewWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressDialogs.dismiss();
            }
        });

        mPreviewWebview.getSettings().setUserAgentString(
                mPreviewWebview.getSettings().getUserAgentString() + "/YnoteAndroid/Android");
    }

    /**
     * 加载预览页面
     */
    private void loadPreviewPage() {
        // The ticket request uses syncExecute, which blocks, so it runs on a plain thread; the
        // WebView may only be touched on the UI thread, hence the post below. If the ticket fails
        // the error is only logged, no loading dialog has been shown yet, and the WebView stays
        // empty.
        new Thread() {
            @Override
            public void run() {
                GetTicketReqInfo getTicketReqInfo = new GetTicketReqInfo();
                getTicketReqInfo.setTid(mFileMeta.getGroupId());
                GetTicketTrans getTicketTrans = new GetTicketTrans(getTicketReqInfo);
                
                GetTicketTask task = new GetTicketTask(getTicketTrans, false);
                GetTicketResInfo getTicketResInfo = task.syncExecute();
                // Either an unsuccessful task or a null result counts as failure.
                if(!task.isSucceed() || getTicketResInfo == null) {
                    L.e(TeamOfficeFileViewerActivity.this, "get ticket before previewing faild.");
                    return;
                }
                String account = UserSession.getAccount();
                String ticket = getTicketResInfo.getTicket();
                String baseUrl = "";
                // Only the REL environment uses the configured server URL; every other environment
                // uses a fixed test host.
                if(ServerConfig.getCurrentEnv().equals(ServerEnv.REL)){
                    baseUrl = CloudDiskConstants.APIS.SERVER_URL + "clouddrive/";
                } else{
                    baseUrl = "https://drive-test.example/clouddrive/";
                }
                final String url;
                // Text files are fetched directly with method=read; all others go through the
                // preview convert endpoint. In both, groupId is sent twice. For groupId 12, fileId
                // 345 and version 2 the query reads
                // groupId=12&fileId=345&version=2&...&x_groupId=12&x_userId=<account>&x_ticket=<ticket>.
                if(TeamFileUtil.isTxtFile(mFileMeta.getName())) {
                    url = String.format(baseUrl + "api/group/file?method=read&groupId=%s&fileId=%s&version=%s&keyfrom=web&x_groupId=%s&x_userId=%s&x_ticket=%s"
                            , mFileMeta.getGroupId()
                            , mFileMeta.getFileId()
                            , mFileMeta.getVersion()
                            , mFileMeta.getGroupId()
                            , account
                            , ticket);
                }else {
                    url = String.format(baseUrl + "api/group/preview?method=convert&groupId=%s&fileId=%s&version=%s&x_groupId=%s&x_userId=%s&x_ticket=%s"
                            , mFileMeta.getGroupId()
                            , mFileMeta.getFileId()
                            , mFileMeta.getVersion()
                            , mFileMeta.getGroupId()
                            , account
                            , ticket);
                }

                // The dialog is shown just before loadUrl and closed by onPageFinished or by
                // loadComplete, whichever comes first.
                mPreviewWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.show(TeamOfficeFileViewerActivity.this, getString(R.string.is_loading), true);
                        mPreviewWebview.loadUrl(url);
                        // 查询参数中含有ticket，只记录路径
                        CloudDiskLogHolder.log(this, url);
                    }
                });
            }
        }.start();
    }

    /**
     * 检查文件是否需要下载
     *
     * @param download 为true时不弹窗
     */
    private void downloadFileIfNeed(boolean download) {
        // Only the download_btn click calls this, always with false. If the local copy exists or
        // there is no network it does nothing. On Wi-Fi it downloads straight away. On other
        // networks it asks first when download is false; with true it returns without downloading.
        if (TeamFileUtil.exist(mPath)) {
            return;
        }

        // 本地文件不存在,检查网络
        if (!NetworkUtils2.checkNetwork(this)) {
            return;
        }

        if (NetworkUtils2.isWifiConnected(this)) {
            // 如果在wifi连接下，直接下载
            startDownload();
            return;
        }

        // 不是wifi连接，需要弹窗
        if (!download) {
            MessageDialogs.showDownloadConfirmDialog(this, new MessageDialogs.ConfirmCallback() {

                @Override
                public void doOkAction() {
                    startDownload();
                }

                @Override
                public void doCancelAction() {
                    // 什么也不干
                }
            }).show();
        }
    }
    
    /**
     * 需要同步文件列表，以获取文件的完整路径
     */
    private void syncTeamFileListIfNeed() {
        // The pull runs only when the local data lacks the file's full path. It is started and
        // left to run: nothing here waits for it or looks at its result.
        if(!CloudDiskUtils.checkLocalHasFullPath(mFileMeta)) {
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
     * 获取文件信息并保存至数据库
     */
    private void getFile(TeamFileMeta teamFileMeta) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            return;
        }
        GetFileReqInfo getFileReqInfo = new GetFileReqInfo();
        getFileReqInfo.setFileId(teamFileMeta.getFileId());
        getFileReqInfo.setGroupId(teamFileMeta.getGroupId());
        getFileReqInfo.setVersion(teamFileMeta.getVersion());
        GetFileTrans getFileTrans = new GetFileTrans(getFileReqInfo);
        GetFileTask getFileTask = new GetFileTask(getFileTrans, true) {

            @Override
            protected void onFailed(int rescode) {
                L.e(TeamOfficeFileViewerActivity.this, getString(R.string.get_file_failed));
            }

            @Override
            protected void onSucceed(FileMetaResInfo resInfo) {
                L.d(TeamOfficeFileViewerActivity.this, getString(R.string.get_file_succeed));
                L.d(this, "file name:"+resInfo.getName()+" file id:"+resInfo.getFileId()+" groupId:"+resInfo.getGroupId());
                //需要把返回的文件数据保存至数据库
                BaseTeamFileBrowserActivity.sCDiskDS
                        .insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(resInfo));
            }
        };
        getFileTask.execute();
    }

    /**
     * 开始下载文件
     */
    private void startDownload() {
        // When permission is not yet granted, requestPermission starts the system request and
        // returns false. A grant later resumes at doDownload through onRequestPermissionsResult
        // with this request code.
        if (!requestPermission(CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        doDownload();
    }

    /**
     * 真正执行下载
     */
    private void doDownload() {
        // The dialog is shown before the download starts so progress updates have a visible
        // target. A ServerException thrown synchronously here means the download never started, so
        // the dialog is closed again; later outcomes arrive through the download callbacks.
        try {
            mDownloadingPd.show();
            mDownloadManager.download(mFileMeta);
        } catch (ServerException e) {
            e.printStackTrace();
            mDownloadingPd.dismiss();
            ToastUtil.showToast(this, R.string.parent_not_exist);
        }
    }

    /**
     * 请求权限
     */
    public boolean requestPermission(int requestCode, String permission) {
        // Below API 23, permissions are granted at install time, so it always returns true there.
        // A false return means an asynchronous request was started and its answer will reach
        // onRequestPermissionsResult with the same request code.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 另存为指定目录
     *
     * @param srcFilePath 源文件路径
     * @param dstFilePath 目标文件路径
     */
    private void saveFile(final String srcFilePath, final String dstFilePath) {
        // The copy runs off the UI thread; the toast in onPostExecute runs on it. A successful
        // copy to /sdcard/Docs/a.docx ends the toast with /sdcard/Docs, the destination's parent
        // directory.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    TeamFileUtil.copyFile(srcFilePath, dstFilePath);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The null check avoids unboxing a null Boolean.
                if (aBoolean != null && aBoolean) {
                    // 文件复制成功，提示用户
                    File saveTo = new File(dstFilePath);
                    ToastUtil.showToast(TeamOfficeFileViewerActivity.this,
                            getString(R.string.download_file_save_succeed) + saveTo.getParentFile().getAbsolutePath());
                } else {
                    ToastUtil.showToast(TeamOfficeFileViewerActivity.this,
                            getString(R.string.download_file_save_failed));
                }
            }
        }.execute();
    }

    /**
     * 选择文件夹进行下载
     */
    private void pickFolderToDownloadTo() {
        // The picked path comes back in onActivityResult as DOWNLOAD_DST_FILE_PATH.
        Intent intent = new Intent(this, DirPickerActivity.class);
        intent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILE_META, mFileMeta);
        startActivityForResult(intent, CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_DOWNLOAD_TO);
    }

    /***
     * 菜单下载按钮点击
     */
    private void onMenuDownloadClick() {
        // Order matters: first the storage permission, where a grant resumes at
        // pickFolderToDownloadTo; then a toast if this file is already downloading, so a second
        // download is not started; and only then the folder picker.
        if (!requestPermission(
                CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (mDownloadManager.isDownloading(mFileMeta)) {
            ToastUtil.showToast(this, R.string.file_is_downloading);
            return;
        }

        pickFolderToDownloadTo();
    }

    /***
     * 菜单打开按钮点击
     */
    private void onMenuOpenClick() {
        // Opens only an existing local copy, picking the handler from the name's suffix; it never
        // starts a download itself.
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            FileUtil.openFile(this, mFileMeta.getAbsolutePath(), TeamFileUtil.getSuffix(mFileMeta.getName()), mFileMeta.getName());
        } else {
            ToastUtil.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    /***
     * 菜单更多按钮点击
     */
    private void onMenuMoreClick() {
        // The delete item goes through the helper, with its result reported to onDeleted. The move
        // item opens the team folder picker, with its choice handled in onActivityResult.
        ListDialog listDialog = new ListDialog(this);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);

        listDialog.addItem(getString(R.string.menu_remove_file), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                // A delete needs only the operation type and this file; the target and the
                // remaining arguments are null.
                TeamFileBrowserHelper.OperationParam operationParam = 
                        new TeamFileBrowserHelper.OperationParam<>(TeamFileBrowserHelper.OPERATION_TYPE.DELETE
                        , mFileMeta, null, null, null);
                mHelper.performOperation(operationParam);
            }
        });

        listDialog.addItem(getString(R.string.menu_move_file), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                Intent intent = new Intent(TeamOfficeFileViewerActivity.this, TeamFileDirPickerActivity.class);
                intent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM,
                        TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                startActivityForResult(intent, CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO);
            }
        });

        listDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both storage request codes share this branch: a grant resumes the step that asked,
        // either doDownload or pickFolderToDownloadTo. An empty grantResults, from an interrupted
        // request, counts as a denial. shouldShowRequestPermissionRationale returns false once the
        // user has chosen not to be asked again, so the explanatory dialog appears only in that
        // case.
        switch (requestCode) {
            case CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO:
            case CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode
                            == CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE) {
                        doDownload();
                    } else if (requestCode
                            == CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO) {
                        pickFolderToDownloadTo();
                    }
                } else {
                    if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                        }
                    }
                }
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the local copy already exists and a destination was chosen, it is copied right away.
        // Otherwise a download starts, and onDownloadTeamFileSucceed copies it to mDstFilePath
        // when the download finishes.
        if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_DOWNLOAD_TO
                && resultCode == RESULT_OK && data != null) {
            mDstFilePath = data.getStringExtra(CloudDiskConstants.INTENT_EXTRA.DOWNLOAD_DST_FILE_PATH);
            if (TeamFileUtil.exist(mPath) && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
            } else {
                startDownload();
            }
        } else if(requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO
                && resultCode == RESULT_OK && data != null) {
            // The moving dialog shown here is closed in onMoved; nothing happens if the picker
            // returned no target.
            TeamFileMeta teamFileMeta = (TeamFileMeta) data.getSerializableExtra(
                    CloudDiskConstants.INTENT_EXTRA.TARGET_META);
            if(teamFileMeta != null && mFileMeta != null) {
                ProgressDialogs.show(this, getString(R.string.is_moving), true);
                TeamFileBrowserHelper.OperationParam operationParam =
                        new TeamFileBrowserHelper.OperationParam<>(TeamFileBrowserHelper.OPERATION_TYPE.MOVE
                        , mFileMeta, teamFileMeta, null, null);
                mHelper.performOperation(operationParam);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A custom action view is used so the click handler has a real View to anchor the detail
        // popup to.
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

        // Mirrors the three registrations in initDatas.
        mDownloadManager.unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // 当前文件正在下载，则取消下载
        if (mDownloadManager.isDownloading(mFileMeta)) {
            mDownloadManager.cancel(mFileMeta);
        }

        // A cancel issued above is reported back through onDownloadTeamFileCancelled.
        super.onBackPressed();
    }

    /**
     * Only messages with what 20000 and action 20006 or 20007 are handled; they are passed on with
     * this file's cached team.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        if (remote.what == 20000) {
            switch (remote.action) {
            // 群已经被删除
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

    /**
     * The manager reports every download to every listener, so updates for other files or other
     * versions of this file are ignored.
     */
    @Override
    public void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress) {
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }

        mDownloadingPd.setProgress(progress);
    }

    /**
     * A cancellation shows the same failure toast as a failed download.
     */
    @Override
    public void onDownloadTeamFileCancelled(long fileId, int version) {
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }
        LogUtil.logInfo(getClass().getSimpleName(), "cancel downloading " + mFileMeta.getName());
        mDownloadingPd.dismiss();
        ToastUtil.showToast(this, R.string.download_file_failed);
    }

    /**
     * A null exception only closes the dialog. A ServerException shows a toast only for the
     * entry-not-exist code, and other server codes are silent. Any other exception shows the
     * generic failure toast.
     */
    @Override
    public void onDownloadTeamFileFailed(long fileId, int version, Exception e) {
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }

        mDownloadingPd.dismiss();

        if (e == null) {
            return;
        }

        if (e instanceof ServerException) {
            if (((ServerException) e).getError()
                    == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST) {
                CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
            }
        } else {
            ToastUtil.showToast(this, R.string.download_file_failed);
        }
    }

    /**
     * A copy follows only if the folder picker has set mDstFilePath and the file now exists at its
     * cache path.
     */
    @Override
    public void onDownloadTeamFileSucceed(long fileId, int version) {
        if (mFileMeta == null || fileId != mFileMeta.getFileId() || version != mFileMeta.getVersion()) {
            return;
        }

        mDownloadingPd.dismiss();

        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath()) && !TextUtils.isEmpty(mDstFilePath)) {
            saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are dispatched to the download manager, downloadFileIfNeed or the three bottom-menu
        // handlers.
        switch (v.getId()) {
        case R.id.cancel_btn:
            mDownloadManager.cancel(mFileMeta);
            break;

        case R.id.download_btn:
            downloadFileIfNeed(false);
            break;

        case R.id.menu_more:
            onMenuMoreClick();
            break;
        case R.id.menu_download:
            onMenuDownloadClick();
            break;
        case R.id.menu_open:
            onMenuOpenClick();
            break;
            default:
                break;
        }
    }

    /**
     * The progress dialog is closed for any delete result. Success means a single-file result
     * whose first id equals this file's id, and then the activity finishes; an empty list is only
     * logged.
     */
    @Override
    public void onDeleted(boolean singleFile, List<Long> result) {
        ProgressDialogs.dismiss();
        if(singleFile && result != null && result.size()>0 && mFileMeta != null) {
            if(result.get(0)==mFileMeta.getFileId()) {
                L.d(this, getString(R.string.delete_file_succeed));
                ToastUtil.showToast(this, R.string.delete_file_succeed);
                finish();
            }
        }else if(singleFile && result != null && result.size()==0 && mFileMeta != null) {
            L.d(this, getString(R.string.delete_file_failed));
        }
    }

    /**
     * After a successful single-file move, the meta is reloaded from the database by id, so the
     * detail popup shows the new location.
     */
    @Override
    public void onMoved(boolean singleFile, List<Long> result) {
        ProgressDialogs.dismiss();
        if(singleFile && result != null && result.size()>0 && mFileMeta != null) {
            if(result.get(0)==mFileMeta.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtil.showToast(this, R.string.move_succeed);
                mFileMeta = AppDatabaseHelper.getInstance().getCDiskDataSource()
                        .getTeamFileMetaById(mFileMeta.getFileId());
            }
        }else if(singleFile && result != null && result.size()==0 && mFileMeta != null) {
            L.d(this, getString(R.string.move_failed));
        }
    }

    /**
     * 记录预览地址，不含查询参数
     */
    private static class CloudDiskLogHolder {
        /**
         * Only the part before the first '?' is logged, so the account and ticket in the query are
         * kept out of the log. For .../api/group/preview?method=convert&... it logs
         * .../api/group/preview; a URL without '?' is logged whole.
         */
        static void log(Object tag, String url) {
            int queryStart = url.indexOf('?');
            L.d(tag, " preview url:" + (queryStart >= 0 ? url.substring(0, queryStart) : url));
        }
    }

    /***
     * 在线预览加载进度js接口
     */
    public class LoadProgressJSInterface {

        /***
         * 在线预览全部加载完
         * 
         * @param gid 群id
         * @param fid 文件id
         */
        @JavascriptInterface
        public void loadComplete(String gid, String fid) {
            // JavaScript-interface methods run on a WebView background thread, so the dismiss is
            // posted to the UI thread. It applies only when both ids match this file as decimal
            // strings, for example gid "12" against groupId 12.
            if (gid.equals(String.valueOf(mFileMeta.getGroupId())) && fid.equals(String.valueOf(mFileMeta.getFileId()))) {
                mPreviewWebview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                    }
                }, 50);
            }
        }
    }
}
