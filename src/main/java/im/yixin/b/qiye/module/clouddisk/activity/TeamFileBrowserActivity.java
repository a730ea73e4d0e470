/*
 * Shows one folder of a team's cloud disk as a list and drives uploads, downloads, moves, deletes
 * and renames on its entries. Actions start from the popup menu, from a row's expandable more menu
 * or from the footer in batch-edit mode; most open a picker activity with startActivityForResult,
 * and onActivityResult passes the chosen target to mHelper.performOperation or to the download
 * manager. Results come back through the listener callbacks of the four task manager singletons,
 * which initDatas registers and onDestroy unregisters. The chosen targets (mFileToDownload,
 * mFileToMove, mFileToDelete, mDstFilePath) survive the picker round trip and are reset by
 * clearOpDatas. Upload batch state lives in two id-keyed maps plus counters and flags, and
 * clearUploadStates resets it.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu2;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.TeamFileLocalCache;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.adpter.TeamFileBrowserAdapter;
import im.yixin.b.qiye.module.clouddisk.dialog.DownLoadProgressDialog;
import im.yixin.b.qiye.module.clouddisk.dialog.StaticProgressDialog;
import im.yixin.b.qiye.module.clouddisk.dialog.UploadProgressDialog;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper.OPERATION_TYPE;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper.OperationParam;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.clouddisk.viewholder.DirDetailViewHolder;
import im.yixin.b.qiye.module.clouddisk.viewholder.FileDetailViewHolder;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TeamFileBrowserActivity extends BaseTeamFileBrowserActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, ViewTypeProvider,
        PopupMenu2.OnItemClickListener, DeleteTeamFileTaskManager.DeleteTeamFileListener,
        DownloadTeamFileTaskManager.DownloadTeamFileListener, MoveTeamFileTaskManager.MoveTeamFileListener,
        UploadTeamFileTaskManager.UploadTeamFileListener, FileDetailViewHolder.FileDetailViewClickListener {

    private static final String TAG = "TeamFileBrowserActivity";

    // Max file size(200m) allowed for mobile
    private static final long MAX_FILE_SIZE_FOR_MOBILE = 200 * 1024 * 1024;

    /**
     * Tags of the three popup entries built in initPopupMenu; onItemClick(PopupMenuItem) switches
     * on them, so each tag must stay distinct.
     */
    private static final int MENU_UPLOAD_FILE = 1001;
    private static final int MENU_CREATE_FOLDER = 1002;
    private static final int MENU_BATCH_EDIT = 1003;

    /**
     * Message codes for mUIHandler, sent when an upload batch ends with the quota or
     * duplicate-name flag set, so the toast is posted after the summary dialog instead of being
     * shown inside the callback.
     */
    private static final int SHOW_TOAST_QUOTA_SPACE_LIMIT = 10001;
    private static final int SHOW_TOAST_DUPLICATED_NAME = 10002;

    /**
     * Chooses which menu onCreateOptionsMenu inflates, whether a row click toggles its check or
     * opens the entry, and whether back leaves batch mode or the activity.
     */
    private boolean mBatchEditEnable = false;

    private ActionBar mActionBar;
    /**
     * Set only when showMultiEditActionBar builds the batch-edit action bar, so it stays null
     * until batch mode is first entered; callers check for null before updating its label.
     */
    private TextView mSelectAllBtn;
    /**
     * Banner toggled by mUserStatusObserver: visible with the network-broken text on NET_BROKEN,
     * hidden for other statuses that may auto-login.
     */
    private TextView mStatusDescView;
    private TextView mFooterDeleteBtn;
    private TextView mFooterMoveBtn;
    private View mFooterDivider;
    /**
     * Footer holding the move and delete buttons; onCreateOptionsMenu shows it and its divider
     * only in batch mode.
     */
    private View mFooterMenuArea;
    private PopupMenu2 mPopupMenu;
    private View mLoadingFailView;

    /**
     * Each dialog is built once in initViews and reused. Download and upload dialogs use a 0..100
     * percentage scale, and the saving dialog cannot be cancelled.
     */
    private DownLoadProgressDialog mDownloadingPd = null;
    private UploadProgressDialog mUploadingPd = null;
    private StaticProgressDialog mSavingPd = null;

    /**
     * The file picked for download from a row's more menu. It must stay set across the folder
     * picker round trip, because onActivityResult and the download callbacks match results against
     * its file id.
     */
    private TeamFileMeta mFileToDownload = null;
    /**
     * Destination path returned by the download folder picker; saveFile copies the cached file
     * there.
     */
    private String mDstFilePath = null;

    // fileId<->TeamFileMeta
    private Map<Long, TeamFileMeta> mFilesToUpload = new HashMap<Long, TeamFileMeta>();
    // fileId<->uploaded bytes
    private Map<Long, Long> mFilesUploadedProgress = new HashMap<Long, Long>();
    // Last local placeholder id handed out to a file being uploaded
    private long mLastUploadPlaceholderId = 0;
    /**
     * Fixed count of files in the current upload batch, used for the summary and to detect the
     * last file; mUploadTotalSize is the batch byte total, which drops by a file's size when that
     * file is cancelled or fails.
     */
    private int mUploadTotalCount = 0;
    private long mUploadTotalSize = 0;
    /**
     * Successes counted only for ids that are still in mFilesToUpload when their success callback
     * arrives.
     */
    private int mUploadSucceedCount = 0;
    /**
     * Per-batch flags collected by the cancel and failure callbacks and read when the summary is
     * shown; the cancelled flag suppresses the summary dialog.
     */
    private boolean mHasUploadedFileQuotaSpaceLimit = false;
    private boolean mHasUploadedFileCancelled = false;
    private boolean mHasUploadedFileDuplicatedName = false;

    /**
     * Set only by the MENU_MOVE and MENU_DELETE cases of onMenuInMoreClick; onMoved and onDeleted
     * use them to recognise a single-file result, and clearOpDatas resets them.
     */
    private TeamFileMeta mFileToMove = null;
    private TeamFileMeta mFileToDelete = null;

    /**
     * Ids picked for a move or delete, filled just before the operation starts. They also go to
     * the folder picker as ids to filter out, and the adapter's selection check reports a row as
     * selected while its id is in here.
     */
    protected HashSet<Long> mSelectedFileIds = new HashSet<Long>();

    // 此状态表示的是当前正在更多菜单下展开了的列单项的信息
    private MoreMenuItemState mMoreMenuItemState = null;

    /**
     * Keeps the support action bar for the title and menu updates, and builds the popup menu once
     * so later taps only show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        // The popup must exist before the first menu tap; showMoreOptionMenu only shows it when
        // mPopupMenu is non-null.
        initPopupMenu();
    }

    /**
     * Every listener and observer registered here is removed in onDestroy, so any registration
     * added here needs a matching removal there.
     */
    @Override
    protected void initDatas() {
        super.initDatas();

        UploadTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        DownloadTeamFileTaskManager.getInstance().registerListener(this);
        // Passing true registers mUserStatusObserver; onDestroy passes false with the same
        // instance to remove it, which is why it is held in a field.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, true);
    }

    /**
     * Binds the status banner, footer buttons and retry view, and builds the three reusable
     * dialogs that the upload, download and save paths show later.
     */
    @Override
    protected void initViews() {
        super.initViews();
        mStatusDescView = (TextView)findViewById(R.id.status_desc_label);

        mFooterDivider = findViewById(R.id.footer_divier);
        mFooterMenuArea = findViewById(R.id.op_footer_bar);
        mFooterMoveBtn = (TextView)findViewById(R.id.footer_menu_move);
        mFooterMoveBtn.setOnClickListener(this);
        mFooterDeleteBtn = (TextView)findViewById(R.id.footer_menu_delete);
        mFooterDeleteBtn.setOnClickListener(this);

        mLoadingFailView = findViewById(R.id.loading_fail);
        // A tap on the failure view retries with loadData(true), the same call used after moves,
        // deletes and previews.
        mLoadingFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });

        mDownloadingPd = new DownLoadProgressDialog(this);
        mDownloadingPd.setIndeterminate(false);
        mDownloadingPd.setMax(100);
        // Back or outside-touch cancel of the download dialog asks the download manager to cancel
        // the current target.
        mDownloadingPd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The target can already be null here once clearOpDatas has run after a failure or
                // save.
                if (mFileToDownload != null) {
                    DownloadTeamFileTaskManager.getInstance().cancel(mFileToDownload);
                }
            }
        });

        mUploadingPd = new UploadProgressDialog(this);
        mUploadingPd.setIndeterminate(false);
        mUploadingPd.setMax(100);
        // The upload dialog is closed through its own cancel button rather than a cancel listener.
        mUploadingPd.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadingPd.isShowing()) {
                    mUploadingPd.dismiss();

                    // Only files still in mFilesToUpload are cancelled; files that already failed
                    // or were cancelled were removed from the map by their callbacks.
                    if (mFilesToUpload.size() > 0) {
                        UploadTeamFileTaskManager uploadTeamFileTaskManager = UploadTeamFileTaskManager.getInstance();
                        for (TeamFileMeta fileMeta : mFilesToUpload.values()) {
                            uploadTeamFileTaskManager.cancel(fileMeta);
                        }
                    }
                }
            }
        });

        // Built with its message and not cancellable, so only code can close it.
        mSavingPd = new StaticProgressDialog(this);
        mSavingPd.setMessage(getString(R.string.is_saving));
        mSavingPd.setCancelable(false);
    }

    /**
     * After the base class fills the list, the action bar title follows the current folder; with
     * no current folder the title keeps its previous text.
     */
    @Override
    protected void updateListView(List<TeamFileMeta> files) {
        super.updateListView(files);

        TeamFileMeta currentDir = getCurrentDir();
        if (currentDir != null) {
            // The root folder is named "/", so it is titled with the team's name plus the
            // team-file label instead of its own name.
            if (!TextUtils.equals("/", currentDir.getName())) {
                mActionBar.setTitle(currentDir.getName());
            } else {
                String teamName = mTeam.getName();
                mActionBar.setTitle(teamName + " " + getString(R.string.team_file));
            }
        }
    }

    /**
     * Switches between the list, the empty view and the load-failure view.
     */
    @Override
    protected void onListViewEmpty(boolean isEmpty) {
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            // Before data has been pulled, an empty list only hides the list, and the empty and
            // failure views keep their state.
            if (mIsDataPulled) {
                // 本地无根目录数据，数据加载失败
                TeamFileMeta rootDir = sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId());
                // An empty folder with no cached root for the team means loading failed, so the
                // retry view is shown instead of the empty hint.
                if (rootDir == null) {
                    mEmptyView.setVisibility(View.GONE);
                    mLoadingFailView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingFailView.setVisibility(View.GONE);
                }
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingFailView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter on every call and returns it through the shared mAdapter field.
     */
    @Override
    protected BaseListAdapter getAdapter() {
        initAdapter();
        return mAdapter;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_file_browser;
    }

    /**
     * This browser always runs in view mode; the mode is used by the base class.
     */
    @Override
    void setBrowserMode() {
        mBrowserMode = BROWSER_MODE.MODE_VIEW;
    }

    /**
     * The adapter gets this activity as its view type provider and its file-row click listener.
     */
    private void initAdapter() {
        mAdapter = new TeamFileBrowserAdapter(this, mDatas, this, this);
        ((TeamFileBrowserAdapter)mAdapter).setViewStateCallBack(new TeamFileBrowserAdapter.ViewStateGetter() {

            // A row counts as selected if the list view has it checked or its file id is in
            // mSelectedFileIds, so a single-file move or delete from the more menu marks that row
            // too.
            @Override
            public boolean isItemSelected(int position) {
                // Without a list view, every row reports not selected.
                if (mListView != null) {
                    return mListView.isItemChecked(position) ||
                            mSelectedFileIds.contains(mDatas.get(position).getFileId());
                } else {
                    return false;
                }
            }

        });
    }

    /**
     * Every row, folder or file, accepts clicks.
     */
    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two holder classes returned by viewHolderAtPosition.
        return 2;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        // Folder rows use DirDetailViewHolder and file rows FileDetailViewHolder; onItemClick
        // relies on this to toggle checks only on file rows.
        return mDatas.get(position).isDir() ? DirDetailViewHolder.class : FileDetailViewHolder.class;
    }

    /**
     * Entry order in the popup follows the order of the adds: upload, create folder, batch edit.
     */
    private void initPopupMenu() {
        List<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
        menuItems.add(new PopupMenuItem(MENU_UPLOAD_FILE, getString(R.string.upload_file)));
        menuItems.add(new PopupMenuItem(MENU_CREATE_FOLDER, getString(R.string.create_folder)));
        menuItems.add(new PopupMenuItem(MENU_BATCH_EDIT, getString(R.string.batch_edit)));

        mPopupMenu = new PopupMenu2(this, menuItems, this);
    }

    // 从服务器获取文件信息并保存到本地
    private void getFile(TeamFileMeta fileMeta) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            return;
        }

        GetFileReqInfo reqInfo = new GetFileReqInfo();
        reqInfo.setFileId(fileMeta.getFileId());
        reqInfo.setGroupId(fileMeta.getGroupId());
        reqInfo.setVersion(fileMeta.getVersion());
        GetFileTrans trans = new GetFileTrans(reqInfo);
        new GetFileTask(trans, true) {

            @Override
            protected void onFailed(int errorCode) {
                L.e(TeamFileBrowserActivity.this, TeamFileBrowserActivity.this.getString(R.string.get_file_failed));
            }

            @Override
            protected void onSucceed(FileMetaResInfo resInfo) {
                L.d(TeamFileBrowserActivity.this, TeamFileBrowserActivity.this.getString(R.string.get_file_succeed));
                L.d(this, "file name:" + resInfo.getName() + " file id:" + resInfo.getFileId()
                        + " groupId:" + resInfo.getGroupId());
                sCDiskDS.insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(resInfo));
            }
        }.execute();
    }

    /**
     * Dispatches a popup choice. Every choice, batch edit included, needs the network and is
     * dropped with a toast when offline.
     */
    @Override
    public void onItemClick(PopupMenuItem item) {
        if (item == null) {
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            ToastUtil.showToast(UserSession.getContext(), R.string.net_broken);
            return;
        }

        switch (item.tag) {
            case MENU_UPLOAD_FILE:
                // requestPermission returns false when it has just asked for the permission; the
                // picker then opens from onRequestPermissionsResult if it is granted.
                if (requestPermission(
                        CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FILES_TO_UPLOADS,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickFilesToUpload();
                }
                break;
            case MENU_CREATE_FOLDER:
                createFolder();
                break;
            case MENU_BATCH_EDIT:
                // Batch edit on an empty folder is ignored, since there would be nothing to
                // select.
                if (mDatas.isEmpty()) {
                    return;
                }

                // Entering batch mode starts from an empty selection, then redraws rows with
                // checkboxes and rebuilds the action bar into its edit form through
                // invalidateOptionsMenu.
                mBatchEditEnable = true;
                mSelectedFileIds.clear();
                cancelSelectAll();
                ((TeamFileBrowserAdapter)mAdapter).setBatchOpEnable(true);
                mAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilt after every invalidateOptionsMenu; batch mode hides home-as-up, shows the custom
     * select-all bar and the footer, and inflates the edit menu, while normal mode inflates the
     * menu with the more button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        mActionBar.setDisplayHomeAsUpEnabled(!mBatchEditEnable);
        mActionBar.setDisplayShowCustomEnabled(mBatchEditEnable);
        if (mBatchEditEnable) {
            mFooterDivider.setVisibility(View.VISIBLE);
            mFooterMenuArea.setVisibility(View.VISIBLE);
            inflater.inflate(R.menu.menu_team_file_edit, menu);
            showMultiEditActionBar(menu, mActionBar);
        } else {
            mFooterDivider.setVisibility(View.GONE);
            mFooterMenuArea.setVisibility(View.GONE);
            inflater.inflate(R.menu.option_menu_team_file_browser, menu);
            showMoreOptionMenu(menu);
        }
        return true;
    }

    /**
     * Outside batch mode, any open more-menu state is forgotten and the base class opens the
     * entry. In batch mode the row's checkbox is set from the check state the list view holds for
     * that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mBatchEditEnable) {
            mMoreMenuItemState = null;
            super.onItemClick(parent, view, position, id);
        } else {
            Object itemViewHolder = view.getTag();
            // Folder rows have no FileDetailViewHolder tag, so in batch mode a folder click
            // updates neither the checkbox, the select-all label nor the footer.
            if (itemViewHolder instanceof FileDetailViewHolder) {
                FileDetailViewHolder fileDetailViewHolder = (FileDetailViewHolder)itemViewHolder;
                if (mListView.isItemChecked(position)) {
                    fileDetailViewHolder.setChecked(true);
                } else {
                    fileDetailViewHolder.setChecked(false);
                }

                if (mSelectAllBtn != null) {
                    // Example: with 4 file rows and all 4 checked, the label offers
                    // cancel-select-all; after one is unchecked it offers select-all again.
                    mSelectAllBtn.setText(isAllSelected() ? R.string.cancel_select_all : R.string.select_all);
                }
                updateFooterMenuState();
            }
        }
    }

    /**
     * In batch mode back only leaves batch mode: checks and selected ids are cleared, rows redrawn
     * without checkboxes and the menu rebuilt.
     */
    @Override
    public void onBackPressed() {
        if (mBatchEditEnable) {
            mListView.clearChoices();
            mSelectedFileIds.clear();
            mBatchEditEnable = false;
            ((TeamFileBrowserAdapter)mAdapter).setBatchOpEnable(false);
            mAdapter.notifyDataSetChanged();

            invalidateOptionsMenu();
        } else {
            mMoreMenuItemState = null;
            super.onBackPressed();
        }
    }

    /**
     * Handles the result of each picker by request code; a cancelled picker, or missing result
     * data, leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FILES_TO_UPLOADS
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> selectedPaths = data.getStringArrayListExtra(
                        CloudDiskConstants.INTENT_EXTRA.FILE_URIS);
                startUploadFiles(selectedPaths);
            }
        } else if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO &&
                resultCode == Activity.RESULT_OK) {
            if (data != null) {
                TeamFileMeta targetDir = (TeamFileMeta)data.getSerializableExtra(
                        CloudDiskConstants.INTENT_EXTRA.TARGET_META);
                // The single-file move needs mFileToMove, which only the MENU_MOVE case of
                // onMenuInMoreClick sets; the progress dialog opened here is closed in onMoved.
                if (targetDir != null && mFileToMove != null) {
                    ProgressDialogs.show(this, getString(R.string.is_moving), true);
                    TeamFileBrowserHelper.OperationParam opParam =
                            new TeamFileBrowserHelper.OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.MOVE,
                                    mFileToMove, targetDir, null, this);
                    mHelper.performOperation(opParam);
                }
            }
        } else if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILES_TO &&
                resultCode == Activity.RESULT_OK) {
            if (data != null) {
                TeamFileMeta targetDir = (TeamFileMeta)data.getSerializableExtra(
                        CloudDiskConstants.INTENT_EXTRA.TARGET_META);
                // The batch selection is read from the list view's checked positions now, after
                // the picker returns, and an empty selection starts no move.
                List<TeamFileMeta> fileList = getSelectItems();
                if (targetDir != null && fileList != null && fileList.size() > 0) {
                    ProgressDialogs.show(this, getString(R.string.is_moving), true);
                    TeamFileBrowserHelper.OperationParam opParam =
                            new TeamFileBrowserHelper.OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.MOVE_FILES,
                                    null, targetDir, fileList, this);
                    mHelper.performOperation(opParam);
                }
            }
        } else if (requestCode == CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_DOWNLOAD_TO
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mDstFilePath = data.getStringExtra(CloudDiskConstants.INTENT_EXTRA.DOWNLOAD_DST_FILE_PATH);
                // If the file is already in the local cache it is copied straight to the chosen
                // destination; otherwise it is downloaded first and onDownloadTeamFileSucceed
                // makes the same copy.
                if (TeamFileLocalCache.getTeamFileLocalCache().exist(mFileToDownload) && !TextUtils.isEmpty(mDstFilePath)) {
                    saveFile(mFileToDownload.getAbsolutePath(), mDstFilePath);
                    if (mMoreMenuItemState != null) {
                        hideMoreMenuView();
                    }
                } else {
                    showDownloadDialog();
                    try {
                        DownloadTeamFileTaskManager.getInstance().download(mFileToDownload);
                    } catch (ServerException e) {
                        e.printStackTrace();
                        mDownloadingPd.dismiss();
                        ToastUtil.showToast(TeamFileBrowserActivity.this, R.string.parent_not_exist);
                    }
                }
            }
        } else if (requestCode == CloudDiskConstants.REQUEST_CODE.PREVIEW_FILE) {
            // Returning from a preview always reloads the folder, whatever the result code.
            loadData(true);
        }
    }

    /**
     * Re-applies the action bar flags set in onCreateOptionsMenu, so returning to the activity
     * keeps the batch-mode or normal look.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mActionBar.setDisplayHomeAsUpEnabled(!mBatchEditEnable);
        mActionBar.setDisplayShowCustomEnabled(mBatchEditEnable);
    }

    /**
     * Undoes every registration made in initDatas and closes any dialog still showing, including
     * the shared progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        UploadTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        DownloadTeamFileTaskManager.getInstance().unRegisterListener(this);

        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, false);

        if (mDownloadingPd != null) {
            mDownloadingPd.dismiss();
        }

        if (mSavingPd != null) {
            mSavingPd.dismiss();
        }

        ProgressDialogs.dismiss();
    }


    /**
     * Both permission codes share the grant check, and each then reopens the picker it was asked
     * for. Only the first result in the arrays is read, since requestPermission asks for one
     * permission at a time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FILES_TO_UPLOADS:
            case CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode
                            == CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FILES_TO_UPLOADS) {
                        pickFilesToUpload();
                    } else if (requestCode
                            == CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO) {
                        pickFolderToDownloadTo();
                    }
                } else {
                    if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
                        // After a denial, a false rationale flag means the system will no longer
                        // show the prompt, so a dialog explains the permission instead; on older
                        // platforms no dialog is shown.
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title,
                                    R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives the data of the row whose more menu is open, or null when none is open.
     */
    @Override
    public TeamFileMeta getMoreMenuItemData() {
        if (mMoreMenuItemState != null) {
            return mMoreMenuItemState.moreMenuShowingItemData;
        } else {
            return null;
        }
    }

    /**
     * Keeps at most one expanded more menu: opening a new one first collapses the old row through
     * hideMoreMenuView, and collapsing simply forgets the state.
     */
    @Override
    public void onMoreMenuItemChange(View itemView, boolean isLastItem,
            boolean isMoreMenuExpand, TeamFileMeta itemData) {
        if (isMoreMenuExpand) {
            if (mMoreMenuItemState != null) {
                hideMoreMenuView();
            }

            mMoreMenuItemState = new MoreMenuItemState();
            mMoreMenuItemState.isLastItem = isLastItem;
            mMoreMenuItemState.moreMenuShowingView = itemView;
            mMoreMenuItemState.moreMenuShowingItemData = itemData;
        } else {
            mMoreMenuItemState = null;
        }
    }

    /**
     * Requires mMoreMenuItemState to be non-null, and every caller checks this. It restores the
     * row's collapsed look and then clears the state.
     */
    private void hideMoreMenuView() {
        View moreMenuView = mMoreMenuItemState.moreMenuShowingView;
        ImageView moreMenuButton = (ImageView)moreMenuView.findViewById(R.id.btn_more);
        LinearLayout menuArea = (LinearLayout)moreMenuView.findViewById(R.id.more_menu_area);
        View marginDivider = moreMenuView.findViewById(R.id.margin_divider);
        View fullDivider = moreMenuView.findViewById(R.id.full_divider);
        menuArea.setVisibility(View.GONE);
        moreMenuButton.setImageResource(R.drawable.menu_more_expand_down);

        // The last row shows the full-width divider and other rows the indented one, matching the
        // collapsed layout.
        if (mMoreMenuItemState.isLastItem) {
            marginDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.VISIBLE);
        } else {
            marginDivider.setVisibility(View.VISIBLE);
            fullDivider.setVisibility(View.GONE);
        }
        mMoreMenuItemState = null;
    }

    /**
     * Handles a choice from a row's more menu, after the same network check as the popup.
     */
    @Override
    public void onMenuInMoreClick(int menuItemId, TeamFileMeta itemData) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            ToastUtil.showToast(UserSession.getContext(), R.string.net_broken);
            return;
        }

        // More-menu ids are FileDetailViewHolder's MENU_* constants.
        switch (menuItemId) {
            case FileDetailViewHolder.MENU_DOWNLOAD:
                mFileToDownload = itemData;
                // Download asks for WRITE_EXTERNAL_STORAGE under the read-named request code;
                // onRequestPermissionsResult maps that code to pickFolderToDownloadTo, so the two
                // must stay in step.
                if (requestPermission(
                        CloudDiskConstants.REQUEST_CODE.READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pickFolderToDownloadTo();
                }
                break;
            case FileDetailViewHolder.MENU_DELETE:
                // Remembered so onDeleted can recognise this single-file result and show the
                // success toast.
                mFileToDelete = itemData;
                OperationParam opParam = new OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.DELETE, itemData, null, null, this);
                mHelper.performOperation(opParam);
                break;
            case FileDetailViewHolder.MENU_RENAME:
                opParam = new OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.RENAME, itemData, null, null, this);
                mHelper.performOperation(opParam);
                break;
            case FileDetailViewHolder.MENU_MOVE:
                mFileToMove = itemData;
                // The selection is replaced by this one id so the folder picker filters out the
                // file being moved; the row's selection check then also reports it as selected.
                mSelectedFileIds.clear();
                mSelectedFileIds.add(itemData.getFileId());
                Intent dirPickerIntent = new Intent(this, TeamFileDirPickerActivity.class);
                dirPickerIntent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM, mTeam);
                dirPickerIntent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILES_TO_FILTER, mSelectedFileIds);
                startActivityForResult(dirPickerIntent,
                        CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILE_TO);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the names of all entries in the current folder to the file picker as names to filter.
     */
    private void pickFilesToUpload() {
        ArrayList<String> filesToFilter = new ArrayList<String>();
        for (TeamFileMeta item : mDatas) {
            filesToFilter.add(item.getName());
        }

        Intent filePickerIntent = new Intent(this, FilesPickerActivity.class);
        filePickerIntent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM, mTeam);
        filePickerIntent.putStringArrayListExtra(CloudDiskConstants.INTENT_EXTRA.FILES_TO_FILTER,
                filesToFilter);
        startActivityForResult(filePickerIntent, CloudDiskConstants.REQUEST_CODE.PICK_FILES_TO_UPLOADS);
    }

    /**
     * No-op without a download target, so a permission result that arrives after the target was
     * cleared opens nothing.
     */
    private void pickFolderToDownloadTo() {
        if (mFileToDownload != null) {
            Intent dirPickerIntent = new Intent(this, DirPickerActivity.class);
            dirPickerIntent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILE_META, mFileToDownload);
            startActivityForResult(dirPickerIntent,
                    CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_DOWNLOAD_TO);
        }
    }

    /**
     * Shows the file's formatted size as the total and restarts the progress at zero before
     * showing.
     */
    private void showDownloadDialog() {
        if (mFileToDownload != null) {
            mDownloadingPd.setProgressTotalText(FileUtil.formatFileSize(mFileToDownload.getSize()));
            mDownloadingPd.resetProgress();
            mDownloadingPd.show();
        }
    }

    /**
     * Must run after mFilesToUpload is filled, since it reads the batch count from the map; the
     * item index starts at 1 and the success and failure callbacks advance it.
     */
    private void showUploadDialog() {
        if (mFilesToUpload.size() > 0) {
            mUploadTotalCount = mFilesToUpload.size();
            mUploadSucceedCount = 0;
            mHasUploadedFileQuotaSpaceLimit = false;
            mHasUploadedFileCancelled = false;
            mHasUploadedFileDuplicatedName = false;

            mUploadingPd.setUploadingItemIndex(1);
            mUploadingPd.setProgressTotalText(mUploadTotalCount);
            mUploadingPd.resetProgress();
            mUploadingPd.show();
        }
    }

    /**
     * Resets every target kept across a picker round trip; called after a save, a failed download,
     * a move and a delete.
     */
    private void clearOpDatas() {
        mFileToDownload = null;
        mDstFilePath = null;
        mFileToMove = null;
        mFileToDelete = null;
    }

    /**
     * Starts an upload of the picked local paths into the current folder. A background task copies
     * each file into its cache location and records a dirty metadata entry; the main thread then
     * fills the batch maps and starts the upload. Nothing starts without a current folder.
     */
    private void startUploadFiles(final ArrayList<String> pathList) {
        final TeamFileMeta currentDir = getCurrentDir();
        if (currentDir == null) {
            ToastUtil.showToast(this, R.string.error_no_root_dir);
            return;
        }

        new AsyncTask<Void, Long, Boolean>() {
            boolean hasOverAllowedLimitFile = false;
            final List<TeamFileMeta> validUploadFiles = new ArrayList<TeamFileMeta>();

            @Override
            protected void onPreExecute() {
                ProgressDialogs.show(TeamFileBrowserActivity.this,
                        getString(R.string.is_loading), false);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null or empty path list yields false, so only the loading dialog opens and
                // closes.
                if (pathList != null && pathList.size() > 0) {
                    for (String path : pathList) {
                        long size = TeamFileUtil.getFileSize(path);
                        // limit the file size upload to the max file size allowed
                        if (size > MAX_FILE_SIZE_FOR_MOBILE) {
                            hasOverAllowedLimitFile = true;
                            continue;
                        }

                        File srcFile = new File(path);
                        String userAccount = UserSession.getAccount();
                        long nowInMillis = System.currentTimeMillis();
                        TeamFileMeta destFile = new TeamFileMeta();
                        destFile.setGroupId(mTeam.getId());
                        destFile.setParentId(currentDir.getFileId());
                        // A local placeholder id, the negated current time, moved one lower when
                        // that value was already used, which is negative for any time after the
                        // epoch. It is the key in mFilesToUpload and mFilesUploadedProgress and is
                        // passed back in the upload callbacks.
                        long placeholderId = Math.min(-nowInMillis, mLastUploadPlaceholderId - 1);
                        mLastUploadPlaceholderId = placeholderId;
                        destFile.setFileId(placeholderId);
                        destFile.setName(TeamFileUtil.getValidFileName(srcFile.getName()));
                        destFile.setSize(size);
                        destFile.setVersion(0);
                        destFile.setCreator(userAccount);
                        destFile.setModifier(userAccount);
                        destFile.setLastUpdater(userAccount);
                        destFile.setCreateTime(nowInMillis);
                        destFile.setModifyTime(nowInMillis);
                        destFile.setLastUpdateTime(nowInMillis);
                        destFile.setDir(false);
                        destFile.setDirty(true);

                        // Only files that were both copied into the cache and stored in the
                        // metadata store join the batch; a copy IOException skips the file without
                        // inserting it.
                        try {
                            TeamFileUtil.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                            if (sCDiskDS.insertOrUpdateTeamFileMeta(destFile)) {
                                validUploadFiles.add(destFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            L.e(this, e.toString());
                        }
                    }
                }

                if (hasOverAllowedLimitFile) {
                    ToastUtil.showToast(TeamFileBrowserActivity.this, String.format(getString(R.string.error_file_too_large),
                        FileUtil.formatFileSize(MAX_FILE_SIZE_FOR_MOBILE)));
                }

                // Returning true makes onPostExecute fill the batch maps on the main thread, start
                // the upload and open the progress dialog, which sets mUploadTotalCount from
                // mFilesToUpload.
                if (validUploadFiles.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Clears any leftover state of an earlier batch before the new one is filled; the
                // new batch replaces it.
                clearUploadStates();
                if (result != null && result) {
                    for (TeamFileMeta destFile : validUploadFiles) {
                        mFilesToUpload.put(destFile.getFileId(), destFile);
                        mFilesUploadedProgress.put(destFile.getFileId(), 0L);
                        // Example: files of 3 MB and 1 MB give a batch total of 4,194,304 bytes,
                        // the denominator of the progress percentage.
                        mUploadTotalSize += destFile.getSize();
                    }
                    OperationParam opParam = new OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.UPLOAD_FILES,
                            null, null, validUploadFiles, TeamFileBrowserActivity.this);
                    mHelper.performOperation(opParam);
                    showUploadDialog();
                    // Reloads so the new dirty entries appear in the list while they upload.
                    loadData(false);
                }
                // The loading dialog closes whether or not any upload started.
                ProgressDialogs.dismiss();
            }
        }.execute();
    }

    /**
     * Copies srcFilePath to dstFilePath on a background thread under the shared progress dialog;
     * on success the toast names the destination's parent folder. The download targets are cleared
     * either way.
     */
    private void saveFile(final String srcFilePath, final String dstFilePath) {
        ProgressDialogs.show(this, getString(R.string.is_saving), true);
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
            protected void onPostExecute(Boolean result) {
                ProgressDialogs.dismiss();
                if (result != null && result) {
                    File dstFile = new File(dstFilePath);
                    ToastUtil.showToast(TeamFileBrowserActivity.this, getString(R.string.download_file_save_succeed)
                            + dstFile.getParentFile().getAbsolutePath());
                } else {
                    ToastUtil.showToast(TeamFileBrowserActivity.this, getString(R.string.download_file_save_failed));
                }
                clearOpDatas();
            }
        }.execute();
    }

    /**
     * Needs at least one checked row. The checked files' ids replace mSelectedFileIds and go to
     * the folder picker as ids to filter out; the move itself starts in onActivityResult.
     */
    private void onMenuMoveClick() {
        if (getSelectedItemCount() == 0) {
            ToastUtil.showToast(this, R.string.no_files_selected_tips);
            return;
        }

        List<TeamFileMeta> fileList = getSelectItems();
        mSelectedFileIds.clear();
        for (TeamFileMeta file : fileList) {
            mSelectedFileIds.add(file.getFileId());
        }

        Intent dirPickerIntent = new Intent(this, TeamFileDirPickerActivity.class);
        dirPickerIntent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM, mTeam);
        dirPickerIntent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILES_TO_FILTER, mSelectedFileIds);
        startActivityForResult(dirPickerIntent, CloudDiskConstants.REQUEST_CODE.PICK_FOLDER_TO_MOVE_FILES_TO);
    }

    /**
     * Needs at least one checked row. The checked ids replace mSelectedFileIds so onDeleted can
     * compare counts, and the helper runs the batch delete.
     */
    private void onMenuDeleteClick() {
        if (getSelectedItemCount() == 0) {
            ToastUtil.showToast(this, R.string.no_files_selected_tips);
            return;
        }

        List<TeamFileMeta> fileList = getSelectItems();
        mSelectedFileIds.clear();
        for (TeamFileMeta file : fileList) {
            mSelectedFileIds.add(file.getFileId());
        }

        OperationParam opParam = new OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.DELETE_FILES, null,
                null, fileList, this);
        mHelper.performOperation(opParam);
    }

    private int getSelectedItemCount() {
        return mListView.getCheckedItemCount();
    }

    /**
     * Positions index mDatas directly, and footer rows are left out by subtracting their count.
     */
    private List<TeamFileMeta> getSelectItems() {
        int itemsCount = mListView.getCount() - mListView.getFooterViewsCount();
        List<TeamFileMeta> selectedList = new ArrayList<TeamFileMeta>();
        SparseBooleanArray checkedPositions = mListView.getCheckedItemPositions();
        for (int i = 0; i < itemsCount; i++) {
            if (checkedPositions.get(i)) {
                selectedList.add(mDatas.get(i));
            }
        }
        return selectedList;
    }

    /**
     * Unchecks the rows whose ids the server returned and drops those ids from mSelectedFileIds,
     * leaving other selections as they were; a null list changes no selection, but the menu is
     * still rebuilt.
     */
    private void clearSelectItems(List<Long> files) {
        int itemsCount = mDatas.size();
        if (files != null) {
            for (int i = 0; i < itemsCount; i++) {
                if (files.contains(mDatas.get(i).getFileId())) {
                    mListView.setItemChecked(i, false);
                }
            }
        }

        if (files != null) {
            for (long id : files) {
                mSelectedFileIds.remove(id);
            }
        }

        invalidateOptionsMenu();
    }

    /**
     * Checks every data row, leaving footer rows out.
     */
    private void selectAll() {
        int itemsCount = mListView.getCount() - mListView.getFooterViewsCount();
        for (int i = 0; i < itemsCount; i++) {
            mListView.setItemChecked(i, true);
        }
    }

    private void cancelSelectAll() {
        mListView.clearChoices();
    }

    /**
     * Example: 5 data rows plus 1 footer give a count of 6, so 5 checked rows mean all are
     * selected.
     */
    private boolean isAllSelected() {
        return mListView.getCheckedItemCount() == mListView.getCount()
                - mListView.getFooterViewsCount();
    }

    /**
     * Builds the batch-edit action bar: the edit menu item becomes a cancel label that leaves
     * batch mode, and a custom view with the select-all toggle fills the bar.
     */
    private void showMultiEditActionBar(Menu menu, ActionBar actionBar) {
        MenuItem onEditAction = menu.findItem(R.id.menu_edit);
        View customView = onEditAction.setActionView(R.layout.layout_menu_text_item).getActionView();
        TextView title = (TextView)customView.findViewById(R.id.title);
        title.setText(R.string.cancel);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mBatchEditEnable = false;
                ((TeamFileBrowserAdapter)mAdapter).setBatchOpEnable(false);
                cancelSelectAll();
                updateFooterMenuState();
                mAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            }
        });

        if (actionBar != null) {
            View multiEditActionBar = getLayoutInflater().inflate(
                    R.layout.actionbar_custom_view_multi_edit, null);
            mSelectAllBtn = (TextView)multiEditActionBar.findViewById(R.id.select_all);
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mDatas.isEmpty()) {
                        return;
                    }

                    // Toggles: with all rows checked it clears checks and selected ids; otherwise
                    // it checks every row. The label then reflects the new state.
                    if (isAllSelected()) {
                        cancelSelectAll();
                        mSelectedFileIds.clear();
                    } else {
                        selectAll();
                    }
                    mSelectAllBtn.setText(isAllSelected() ? R.string.cancel_select_all : R.string.select_all);
                    updateFooterMenuState();
                    mAdapter.notifyDataSetChanged();
                }
            });

            android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The custom view fills the bar and sits at the left, where the home-as-up button is
            // hidden in batch mode.
            params.gravity = Gravity.LEFT;
            actionBar.setCustomView(multiEditActionBar, params);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

    }

    /**
     * Replaces the more item with a custom view whose button opens the popup anchored at the view
     * found by the menu_more id, unless the popup is already showing.
     */
    private void showMoreOptionMenu(Menu menu) {
        MenuItem onMoreAction = menu.findItem(R.id.menu_more);
        View customView = onMoreAction.setActionView(R.layout.layout_menu_team_file_browser).getActionView();
        ImageView moreBtn = (ImageView)customView.findViewById(R.id.menu_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mPopupMenu != null && !mPopupMenu.isShowing()) {
                    View v = findView(R.id.menu_more);
                    if (v != null) {
                        mPopupMenu.show(v);
                    }
                }
            }
        });
    }

    /**
     * Move and delete are enabled only while at least one row is checked.
     */
    private void updateFooterMenuState() {
        if (getSelectedItemCount() == 0) {
            mFooterDeleteBtn.setEnabled(false);
            mFooterMoveBtn.setEnabled(false);
        } else {
            mFooterDeleteBtn.setEnabled(true);
            mFooterMoveBtn.setEnabled(true);
        }
    }

    /**
     * Routes footer taps; the two footer buttons are the only views registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_menu_move:
                onMenuMoveClick();
                break;
            case R.id.footer_menu_delete:
                onMenuDeleteClick();
                break;
            default:
                break;
        }
    }

    /**
     * Sums the latest byte counts reported for each file still in the batch.
     */
    private long getUploadedSize() {
        long uploadedSize = 0;
        for (long uploadedBytes : mFilesUploadedProgress.values()) {
            uploadedSize += uploadedBytes;
        }
        return uploadedSize;
    }

    /**
     * Updates the upload dialog, or ends the batch when no success callback will do so. A zero
     * batch count means no batch is running.
     */
    private void updateUploadingProgress() {
        if (mUploadTotalCount == 0) {
            return;
        }

        // The total reaches zero once every file of the batch has been subtracted by a cancel or
        // failure callback, and the item index passes the file count when the last file to finish
        // failed. No success callback follows then, so the summary is shown and the state is reset
        // here instead.
        if (mUploadTotalSize == 0 || mUploadingPd.getUploadingItemIndex() > mUploadTotalCount) {
            mUploadingPd.dismiss();
            // Example: 3 files with 1 success give a line with one succeeded and two failed; with
            // no successes the plain failed text is used.
            String resultLine = mUploadSucceedCount == 0 ? getString(R.string.upload_failed)
                    : String.format(getString(R.string.upload_succeed_count),
                            String.valueOf(mUploadSucceedCount))
                    + String.format(getString(R.string.upload_failed_count),
                            String.valueOf(mUploadTotalCount - mUploadSucceedCount));
            String totalLine = String.format(getString(R.string.progress_total), String.valueOf(mUploadTotalCount));
            String message = resultLine + "\n" + totalLine;
            // When any file was cancelled no summary dialog appears, but the quota and
            // duplicate-name toasts are still sent.
            if (!mHasUploadedFileCancelled) {
                MessageDialogs.showMessageDialog(this, null, message, getString(R.string.ok), false, null);
            }
            if (mHasUploadedFileQuotaSpaceLimit) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_QUOTA_SPACE_LIMIT);
            }
            if (mHasUploadedFileDuplicatedName) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_DUPLICATED_NAME);
            }
            clearUploadStates();
            return;
        }

        // Example: 1,000,000 of 4,000,000 bytes uploaded gives 25; the zero-total case has already
        // returned, so the division is never by zero.
        int newProgress = (int)(getUploadedSize() * 100 / mUploadTotalSize);
        // A computed 100 is not written, so the bar stays below full until the batch-end path
        // closes the dialog.
        if (newProgress != 100) {
            mUploadingPd.setProgress(newProgress);
        }
    }

    /**
     * Resets every batch counter, flag and map; called before a new batch is filled and after each
     * batch summary.
     */
    private void clearUploadStates() {
        mUploadTotalSize = 0;
        mUploadTotalCount = 0;
        mUploadSucceedCount = 0;
        mHasUploadedFileQuotaSpaceLimit = false;
        mHasUploadedFileCancelled = false;
        mHasUploadedFileDuplicatedName = false;
        mFilesToUpload.clear();
        mFilesUploadedProgress.clear();
    }

    /**
     * Records the latest byte count for the id; only ids in the current batch trigger a progress
     * redraw.
     */
    @Override
    public void onUploadTeamFileProgressUpdate(long fileId, int version, long uploadedSize) {
        TeamFileMeta fileMeta = mFilesToUpload.get(fileId);
        mFilesUploadedProgress.put(fileId, uploadedSize);
        if (fileMeta != null) {
            updateUploadingProgress();
        }
    }

    /**
     * For a batch file, marks the batch as having a cancel, removes the file's bytes and map
     * entries and re-checks for batch end. Any stored metadata for the id is deleted, and the
     * folder reloads, going to the server only when the network is up.
     */
    @Override
    public void onUploadTeamFileCancelled(long fileId, int version) {
        TeamFileMeta destFile = mFilesToUpload.get(fileId);
        if (destFile != null) {
            mHasUploadedFileCancelled = true;
            mUploadTotalSize -= destFile.getSize();
            mFilesToUpload.remove(fileId);
            mFilesUploadedProgress.remove(fileId);
            updateUploadingProgress();
        }

        TeamFileMeta deletedFile = sCDiskDS.getTeamFileMetaById(fileId, version);
        if (deletedFile != null) {
            sCDiskDS.deleteTeamFile(deletedFile);
        }
        boolean isNetWorkAvailable = NetworkUtils2.isNetworkAvailable(this);
        loadData(isNetWorkAvailable);

    }

    /**
     * For a batch file, removes its bytes and map entries and advances the item index, so that a
     * failure of the last file pushes the index past the count and updateUploadingProgress shows
     * the summary.
     */
    @Override
    public void onUploadTeamFileFailed(long fileId, int version, Exception exception) {
        L.e(this, "onUploadTeamFileFailed(), fileId:" + fileId);

        TeamFileMeta destFile = mFilesToUpload.get(fileId);
        if (destFile != null) {
            mUploadTotalSize -= destFile.getSize();
            mFilesToUpload.remove(fileId);
            mFilesUploadedProgress.remove(fileId);
            mUploadingPd.setUploadingItemIndex(mUploadingPd.getUploadingItemIndex()
                    + 1);
        }

        // Only server errors are classified, and only for batch files: duplicate-name and quota
        // errors set the flags that trigger toasts after the summary; other codes just pass a
        // message to L.e.
        if (exception != null && exception instanceof ServerException) {
            ServerException serverException = (ServerException)exception;
            if (serverException.getError() == CloudDiskConstants.HTTP_RES_CODE.ERROR_DUPLICATE_FILE_NAME &&
                    destFile != null) {
                L.e(this, destFile.getName() + getString(R.string.upload_failed_duplicate_name));
                mHasUploadedFileDuplicatedName = true;
            } else if (serverException.getError()
                    == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST && destFile != null) {
                L.e(this, getString(R.string.error_dir_not_exist) + ","
                        + destFile.getName() + " " + getString(R.string.upload_failed));
            } else if (serverException.getError() == CloudDiskConstants.HTTP_RES_CODE.ERROR_CHECK_TICKET
                    && destFile != null) {
                L.e(this, "get ticket error before uploading file.");
            } else if (serverException.getError()
                    == CloudDiskConstants.HTTP_RES_CODE.ERROR_ORG_QUOTA_SPACE_LIMIT && destFile != null) {
                L.e(this, "org quota space beyond limit while uploading file.");
                mHasUploadedFileQuotaSpaceLimit = true;
            } else {
                if (destFile != null) {
                    L.e(this, destFile.getName() + " " + getString(R.string.upload_failed));
                }
            }
        }

        // The local metadata entry for the failed id is deleted so the placeholder row leaves the
        // list on the reload below.
        TeamFileMeta deletedFile = sCDiskDS.getTeamFileMetaById(fileId, version);
        if (deletedFile != null) {
            L.e(this, deletedFile.getName() + " " + getString(R.string.upload_failed));
            sCDiskDS.deleteTeamFile(deletedFile);
        }

        updateUploadingProgress();
        if (exception != null) {
            L.e(this, exception.toString());
        }
        boolean isNetWorkAvailable = NetworkUtils2.isNetworkAvailable(this);
        loadData(isNetWorkAvailable);
    }

    /**
     * Counts a success only for ids still in the batch, reloads the folder and then either ends
     * the batch or moves the dialog on to the next file.
     */
    @Override
    public void onUploadTeamFileSucceed(long fileId, int version) {
        L.d(this, "onUploadTeamFileSucceed(), fileId:" + fileId);

        if (mFilesToUpload != null && mFilesToUpload.containsKey(fileId)) {
            mUploadSucceedCount++;
        }

        TeamFileMeta fileMeta = new TeamFileMeta();
        fileMeta.setGroupId(mTeam.getId());
        fileMeta.setFileId(fileId);
        fileMeta.setVersion(version);
        loadData(false);

        TeamFileMeta teamFileMeta = sCDiskDS.getTeamFileMetaById(fileId, version);
        if (teamFileMeta != null) {
            L.d(this, teamFileMeta.getName() + " " + getString(R.string.update_success));
        }

        // Example: with 3 files the index starts at 1 and the first two successes move it to 3, so
        // the third success ends the batch here. If file 2 fails instead, its failure also
        // advances the index, so the final success still ends it.
        if (mUploadingPd.isShowing() && mUploadingPd.getUploadingItemIndex() == mUploadTotalCount) {
            mUploadingPd.dismiss();
            String resultLine = mUploadSucceedCount == mUploadTotalCount ? getString(R.string.upload_succeed)
                    :
                    (mUploadSucceedCount == 0 ? getString(R.string.upload_failed)
                            : String.format(getString(R.string.upload_succeed_count),
                            String.valueOf(mUploadSucceedCount))
                            +
                            String.format(getString(R.string.upload_failed_count),
                                    String.valueOf(mUploadTotalCount - mUploadSucceedCount)));
            String totalLine = String.format(getString(R.string.progress_total), String.valueOf(mUploadTotalCount));

            String message = resultLine + "\n" + totalLine;
            MessageDialogs.showMessageDialog(this, null, message, getString(R.string.ok), false, null);
            if (mHasUploadedFileQuotaSpaceLimit) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_QUOTA_SPACE_LIMIT);
            }
            if (mHasUploadedFileDuplicatedName) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_DUPLICATED_NAME);
            }
            clearUploadStates();
        } else if (mUploadingPd.isShowing()) {
            // A success before the last one moves the dialog to the next file and refreshes the
            // percentage.
            mUploadingPd.setUploadingItemIndex(mUploadingPd.getUploadingItemIndex() + 1);
            updateUploadingProgress();
        }
    }

    /**
     * Closes the moving dialog, shows a success toast for a confirmed single move or a fully
     * completed batch, then always unchecks the moved rows, updates the footer, reloads and clears
     * the targets.
     */
    @Override
    public void onMoved(boolean singleFile, List<Long> movedSourceFiles) {
        ProgressDialogs.dismiss();

        if (singleFile && movedSourceFiles != null && movedSourceFiles.size() > 0 &&
                mFileToMove != null) {
            // A single-file move started from the more menu is confirmed by matching the first
            // returned id against mFileToMove, which only the MENU_MOVE case of
            // onMenuInMoreClick sets.
            if (movedSourceFiles.get(0) == mFileToMove.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtil.showToast(this, R.string.move_succeed);
            }
            if (mMoreMenuItemState != null) {
                hideMoreMenuView();
            }
        } else if (singleFile && movedSourceFiles != null && movedSourceFiles.size() == 0 &&
                mFileToMove != null) {
            L.d(this, getString(R.string.move_failed));
        } else if (!singleFile && movedSourceFiles != null && movedSourceFiles.size() > 0 &&
                mSelectedFileIds != null && movedSourceFiles.size() == mSelectedFileIds.size()) {
            ToastUtil.showToast(this, R.string.move_succeed);
        }

        clearSelectItems(movedSourceFiles);
        updateFooterMenuState();
        loadData(true);
        clearOpDatas();
    }

    /**
     * Mirrors onMoved for deletes, with mFileToDelete as the single-file target.
     */
    @Override
    public void onDeleted(boolean singleFile, List<Long> deletedFileIds) {
        ProgressDialogs.dismiss();
        if (singleFile && deletedFileIds != null && deletedFileIds.size() > 0 &&
                mFileToDelete != null) {
            // Same single-file confirmation as onMoved, using mFileToDelete, which only the
            // MENU_DELETE case of onMenuInMoreClick sets.
            if (deletedFileIds.get(0) == mFileToDelete.getFileId()) {
                L.d(this, getString(R.string.delete_file_succeed));
                ToastUtil.showToast(this, R.string.delete_file_succeed);
            }
            if (mMoreMenuItemState != null) {
                hideMoreMenuView();
            }
        } else if (singleFile && deletedFileIds != null && deletedFileIds.size() == 0 &&
                mFileToDelete != null) {
            L.d(this, getString(R.string.delete_file_failed));
        } else if (!singleFile && deletedFileIds != null && deletedFileIds.size() > 0 &&
                mSelectedFileIds != null && deletedFileIds.size() == mSelectedFileIds.size()) {
            ToastUtil.showToast(this, R.string.delete_file_succeed);
        }

        clearSelectItems(deletedFileIds);
        updateFooterMenuState();
        loadData(true);
        clearOpDatas();
    }

    /**
     * A successful rename also collapses the row's open more menu; other results are handled by
     * the base class.
     */
    @Override
    public void onOperationDone(boolean isSucceed, OperationParam param) {
        super.onOperationDone(isSucceed, param);
        if (param.opType == OPERATION_TYPE.RENAME && isSucceed && mMoreMenuItemState != null) {
            hideMoreMenuView();
        }
    }

    /**
     * Progress is applied only for the current download target and only while its dialog is
     * showing.
     */
    @Override
    public void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress) {
        if (mFileToDownload != null && fileId == mFileToDownload.getFileId() && mDownloadingPd != null
                && mDownloadingPd.isShowing()) {
            mDownloadingPd.setProgress(progress);
        }
    }

    /**
     * Only the current target with a showing dialog is handled. An entry-not-exist server error
     * shows a toast and other server errors show none, a non-server error shows the failure toast,
     * and the folder then reloads and the targets are cleared.
     */
    @Override
    public void onDownloadTeamFileFailed(long fileId, int version, Exception e) {
        if (mFileToDownload != null && fileId == mFileToDownload.getFileId() && mDownloadingPd != null
                && mDownloadingPd.isShowing()) {
            mDownloadingPd.dismiss();
            if (e != null) {
                if (e instanceof ServerException) {
                    if (((ServerException)e).getError()
                            == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST) {
                        CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
                    }
                } else {
                    ToastUtil.showToast(TeamFileBrowserActivity.this, R.string.download_file_failed);
                }
            }
            loadData(true);
            clearOpDatas();
        }

    }

    /**
     * Nothing to do here; the dialog's cancel listener already handled the user-facing side.
     */
    @Override
    public void onDownloadTeamFileCancelled(long fileId, int version) {
    }

    /**
     * Copies the downloaded file from the cache to the chosen destination. If the cache entry is
     * missing or no destination path is set, the dialog only closes and the targets stay set.
     */
    @Override
    public void onDownloadTeamFileSucceed(long fileId, int version) {
        if (mFileToDownload != null && fileId == mFileToDownload.getFileId() && mDownloadingPd != null
                && mDownloadingPd.isShowing()) {
            mDownloadingPd.dismiss();
            if (TeamFileLocalCache.getTeamFileLocalCache().exist(mFileToDownload) && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileToDownload.getAbsolutePath(), mDstFilePath);
                if (mMoreMenuItemState != null) {
                    hideMoreMenuView();
                }
            }
        }
    }

    /**
     * Statuses for which wontAutoLogin is true are ignored; otherwise NET_BROKEN shows the banner
     * and any other status hides it.
     */
    private Observer<StatusCode> mUserStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin()) {
                return;
            }

            if (code == StatusCode.NET_BROKEN) {
                mStatusDescView.setVisibility(View.VISIBLE);
                mStatusDescView.setText(R.string.net_broken);
            } else {
                mStatusDescView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the end-of-batch toasts for quota and duplicate-name failures queued by the summary
     * paths.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST_QUOTA_SPACE_LIMIT:
                    ToastUtil.showToast(TeamFileBrowserActivity.this,
                            R.string.upload_failed_org_quota_space_limit);
                    break;
                case SHOW_TOAST_DUPLICATED_NAME:
                    ToastUtil.showToast(TeamFileBrowserActivity.this,
                            R.string.file_can_not_pick);
                default:
                    break;
            }
        }
    };

    //记录more菜单状态的类
    class MoreMenuItemState {
        //该Item是否为列表最后一项
        boolean isLastItem;
        //显示更多按钮的Item view
        View moreMenuShowingView = null;
        //显示更多按钮的Item对应的数据
        TeamFileMeta moreMenuShowingItemData = null;
    }

    /**
     * Returns true when the permission can be used now, which is always the case below M. A false
     * result means a request was just issued, and the answer arrives in onRequestPermissionsResult
     * with the same request code.
     */
    public boolean requestPermission(int requestCode, String permission) {
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission},  requestCode);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
