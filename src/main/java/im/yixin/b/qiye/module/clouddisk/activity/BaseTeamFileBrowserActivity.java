/*
 * Browses one team's cloud-disk files a directory at a time: an AsyncTaskLoader reads rows for the
 * current directory from the local store, while background threads refresh that store from the
 * server and create the team's root directory when none is stored. mPaths holds the directories
 * the user has entered and mDirRecords holds one LoadRecord per level, with the initial record for
 * the root. These two stacks are pushed together on entering a folder and popped together on back.
 * Paging works by raising the query limit by SIZE_PER_PAGE each time the footer is reached.
 * Subclasses supply the layout, the adapter and the browse mode.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateGroupTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateGroupReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateGroupTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public abstract class BaseTeamFileBrowserActivity extends TActionBarActivity implements LoaderManager.LoaderCallbacks<List<TeamFileMeta>> , AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, TeamFileBrowserHelper.OperationCallback {
    private static final String TAG = BaseTeamFileBrowserActivity.class.getSimpleName();

    /**
     * Rows per page; the loader limit is pageCount times this, so one page asks for 24 rows and
     * two pages ask for 48.
     */
    private static final int SIZE_PER_PAGE = 24;

    // 从哪一级目录进入团队文件管理，默认为根目录（mEntranceDirId==0)
    private long mEntranceDirId = 0L;

    /**
     * Read by onCreateLoader and handed to the loader, which picks its query from it; subclasses
     * set it in setBrowserMode before the first load.
     */
    protected BROWSER_MODE mBrowserMode = BROWSER_MODE.MODE_VIEW;

    // 列表相关view和数据
    protected ListView mListView;   // 列表
    protected View mEmptyView;

    protected List<TeamFileMeta> mDatas; // 列表数据

    protected BaseListAdapter mAdapter;

    // 文件操作帮助类
    protected TeamFileBrowserHelper mHelper;
    protected Team mTeam;   // 群
    private TeamFileMeta mCurrentDir;   // 当前所在目录
    private Stack<TeamFileMeta> mPaths = new Stack<TeamFileMeta>(); // 详细路径信息


    private static final int FILE_LOADER = 1001;
    private boolean mIsLoadingMore = false;
    /**
     * True from onCreateLoader until onLoadFinished, so a scroll cannot start a load-more while a
     * load is running.
     */
    private boolean mIsLoadingData = false; // 是否正在加载数据
    // 列表滚动相关的变量
    private View mMoreFooter;
    /**
     * Mirrors the footer's visibility; load-more is only triggered while the footer is shown.
     */
    private boolean mIsMoreFooterVisible = false;
    /**
     * One record per directory level, kept in step with mPaths.
     */
    private Stack<LoadRecord> mDirRecords = new Stack<LoadRecord>();

    /**
     * Static so the static TeamFileLoader can query the same data source from its background
     * thread.
     */
    protected static CDiskDataSource sCDiskDS = AppDatabaseHelper.getInstance().getCDiskDataSource();

    /**
     * Stays false until a pull has finished or been skipped for lack of network; until then an
     * empty list does not reveal the empty view.
     */
    protected boolean mIsDataPulled = false;

    /**
     * 设置浏览模式
     */
    abstract void setBrowserMode();

    /**
     * 获取ListView适配器
     */
    protected abstract BaseListAdapter getAdapter();

    protected abstract int getContentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getIntentExtras sets mTeam, which initDatas and getRootDirIfNeed
        // dereference, and setBrowserMode must run before initDatas starts the loader that reads
        // mBrowserMode.
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());

        Toolbar toolbar = installToolbar();
        setToolbarTextEllipsizeInMiddle(toolbar);

        getIntentExtras();

        setBrowserMode();

        initOthers();

        initDatas();

        initViews();

        getRootDirIfNeed();
    }

    protected void initDatas() {
        mDatas = new ArrayList<TeamFileMeta>();
        mEntranceDirId = 0;
        // The root level's record: nothing scrolled, one page.
        mDirRecords.push(new LoadRecord(0, 0, 1));

        TeamFileMeta rootDir = sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId());
        // The spinner is shown only when nothing can be drawn from local data: no stored root, or
        // a root with zero stored children. pullData dismisses it.
        if (rootDir == null
                || rootDir != null && sCDiskDS.getTeamFilesCountInDir(mTeam.getId(), rootDir.getFileId()) == 0) {// 本地没有数据时才显示圈圈
            ProgressDialogs.show(this, getString(R.string.is_loading), true);
        }
        // Loads local rows at once while pullData refreshes them from the network.
        getLoaderManager().initLoader(FILE_LOADER, null, this);
        pullData();
    }

    protected void initViews() {
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mEmptyView = findViewById(android.R.id.empty);

        // 加载更多
        mMoreFooter = getLayoutInflater().inflate(R.layout.list_loadmore, null);
        mMoreFooter.setVisibility(View.GONE);
        // Added as a non-selectable footer and hidden until preChangeListCursor decides more rows
        // may exist.
        mListView.addFooterView(mMoreFooter, null, false);
        mListView.setOnScrollListener(this);
    }

    private void setToolbarTextEllipsizeInMiddle(Toolbar mToolbar) {
        // 为了标题文字居中显示中间部分
        try {
            // A non-empty title makes the toolbar create its title TextView so the loop can find
            // it and set middle ellipsizing; the title is then cleared.
            mToolbar.setTitle("'");
            for (int i = 0; i < mToolbar.getChildCount(); i++) {
                View child = mToolbar.getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }
            mToolbar.setTitle("");
        } catch (Exception e) {
        }
    }

    private void initOthers() {
        mHelper = new TeamFileBrowserHelper(this);
    }

    /**
     * 获取Intent 传过来的参数
     */
    protected void getIntentExtras() {
        mTeam = (Team) getIntent().getSerializableExtra(CloudDiskConstants.INTENT_EXTRA.TEAM);
        if (mTeam == null) {
            finish();
        }
    }


    /**
     * Restarts the loader so it reads the current directory again with the current limit; when
     * isPull is true a network pull also runs, even if the restart threw.
     */
    protected void loadData(boolean isPull) {
        try {
            getLoaderManager().restartLoader(FILE_LOADER, null, this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            L.e(this, e.getMessage());
        } finally {
            if (isPull) {
                pullData();
            }
        }
    }

    /**
     * When offline, the data is marked as pulled so the empty view may appear, and the spinner is
     * closed. When online, the sync thread pulls, then the main thread reloads with isPull false so
     * that it does not start another pull.
     */
    protected void pullData() {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            if (!mIsDataPulled) {
                mIsDataPulled = true;
            }
            ProgressDialogs.dismiss();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread; the loader only reads the local store, so the list is
                // reloaded on the main thread once the pull returns.
                CloudDiskUtils.syncPullFileByPage(mTeam.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes false so this reload does not start another pull.
                        loadData(false);
                        if (!mIsDataPulled) {
                            mIsDataPulled = true;
                        }
                        ProgressDialogs.dismiss();
                    }
                });
            }
        }).start();
    }

    private void getRootDirIfNeed() {
        TeamFileMeta rootDir = sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId());
        // Only when no root is stored: asks the server to create the team's group and stores the
        // returned meta as the root. Nothing reloads the list here; later loads pick up the stored
        // root.
        if (rootDir == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CreateGroupReqInfo reqInfo = new CreateGroupReqInfo();
                    reqInfo.setGroupId(mTeam.getId());
                    reqInfo.setCreator(UserSession.getAccount());

                    CreateGroupTrans trans = new CreateGroupTrans(reqInfo);
                    CreateGroupTask createGroupTask = new CreateGroupTask(trans, false);
                    FileMetaResInfo fileMetaResInfo = createGroupTask.syncExecute();
                    if (createGroupTask.isSucceed() && fileMetaResInfo != null) {
                        L.d(TAG, "get root dir succeed.");
                        sCDiskDS.insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(fileMetaResInfo));
                    } else {
                        L.d(TAG, "get root dir failed.");
                    }
                }
            }).start();
        }
    }

    protected void updateListView(List<TeamFileMeta> teamFiles) {

        mDatas.clear();
        mDatas.addAll(teamFiles);

        if (mDatas == null) {
            onListViewEmpty(true);
        } else if (mDatas.isEmpty()) {
            onListViewEmpty(true);
            setOrNofityAdapter();
        } else {
            // the adapter hears of the new rows before the list is shown, which may lay it out
            setOrNofityAdapter();
            onListViewEmpty(false);
        }
    }

    /**
     * While no pull has completed, an empty result hides the list but keeps the empty view hidden,
     * so a first fetch does not look like an empty folder.
     */
    protected void onListViewEmpty(boolean isEmpty) {
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            if (mIsDataPulled) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    // 保证adapter始终为同一个
    private void setOrNofityAdapter() {
        // getAdapter is called only once; later updates just notify the same adapter.
        if (mAdapter == null) {
            mAdapter = getAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public enum BROWSER_MODE {
        MODE_VIEW,
        MODE_SELECT
    }

    /**
     * 创建文件夹
     */
    protected void createFolder() {
        // The new folder needs a parent id, so this fails with a toast when no root is known yet.
        if (getCurrentDir() == null) {
            ToastUtil.showToast(this, R.string.error_no_root_dir);
            return;
        }

        // This meta carries only a display name for the operation.
        TeamFileMeta sourceMeta = new TeamFileMeta();
        sourceMeta.setName(getString(R.string.team_file));

        TeamFileMeta newFolderMeta = new TeamFileMeta();
        newFolderMeta.setGroupId(mTeam.getId());
        newFolderMeta.setDir(true);
        newFolderMeta.setParentId(getCurrentDir().getFileId());

        TeamFileBrowserHelper.OperationParam op = new TeamFileBrowserHelper.OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.CREATE_FOLDER,
                newFolderMeta, sourceMeta, null, this);
        mHelper.performOperation(op);
    }

    /**
     * 获取当前所在目录
     */
    protected TeamFileMeta getCurrentDir() {
        // At the top level the root comes from the local store; this can be null if the root has
        // not been fetched yet.
        if (mPaths == null || mPaths.isEmpty()) {
            return sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId());
        }
        return mPaths.peek();
    }

    private String getPath() {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        // A Stack iterates from bottom to top, so entering A then B gives "/A/B/". The root is
        // never pushed, so the path starts at "/".
        List<TeamFileMeta> paths = new ArrayList<TeamFileMeta>(mPaths);
        Iterator<TeamFileMeta> it = paths.iterator();
        while (it.hasNext()) {
            TeamFileMeta meta = it.next();
            sb.append(meta.getName() + "/");
        }
        return sb.toString();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }
        if (r.what == 20000) {
            switch (r.action) {
                case 20006:// 自己离开或者被踢
                case 20007:
                    CloudDiskUtils.handleTeamRemovedOrKickOff(this, r, mTeam);
                    break;
            }
        }
    }

    // 文件操作完成callback
    @Override
    public void onOperationDone(boolean isProcessed, TeamFileBrowserHelper.OperationParam op) {
        // Reloads and pulls whether or not the operation was processed.
        loadData(true);
    }

    @Override
    public void onBackPressed() {
        // Pops the scroll record and the path together so the two stacks stay aligned, then
        // reloads the parent; at the top level the activity closes.
        if (mPaths.size() > 0) {
            if (mDirRecords.size() > 0) {
                mDirRecords.pop();
            }
            mPaths.pop();
            loadData(true);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TeamFileMeta tf = (TeamFileMeta) mAdapter.getItem(i);
        // Entering a folder pushes a fresh one-page record and resets mIsDataPulled so the empty
        // view stays hidden until this folder's pull finishes. The spinner shows only when the
        // folder has no stored rows.
        if (tf.isDir()) {
            mPaths.push(tf);
            mDirRecords.push(new LoadRecord(0, 0, 1));
            mIsDataPulled = false;
            if (sCDiskDS.getTeamFilesCountInDir(tf.getGroupId(), tf.getFileId()) == 0) {
                ProgressDialogs.show(this, getString(R.string.is_loading), true);
            }
            loadData(true);
        } else {
            // A dirty file is queued for upload again instead of being opened; the adapter is
            // notified so the row can show its new state.
            if (tf.isDirty()) {
                List<TeamFileMeta> list = new ArrayList<TeamFileMeta>();
                list.add(tf);
                try {
                    UploadTeamFileTaskManager.getInstance().upload(list);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(this, "upload " + tf.getName() + " failed.");
                }
                return;
            }
            Intent intent;
            String name = tf.getName();
            // The viewer is chosen from the file name: images, office files, then a generic
            // viewer. Each gets the meta and the current path.
            if (TeamFileUtil.isImage(name)) {
                intent = new Intent(this, TeamImageFileViewerActivity.class);
            } else if (TeamFileUtil.isOfficeFile(name)) {
                intent = new Intent(this, TeamOfficeFileViewerActivity.class);
            } else {
                intent = new Intent(this, TeamFileViewerActivity.class);
            }
            intent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILE_META, tf);
            intent.putExtra(CloudDiskConstants.INTENT_EXTRA.FILE_PATH, getPath());
            startActivityForResult(intent, CloudDiskConstants.REQUEST_CODE.PREVIEW_FILE);
        }
    }

    @Override
    public Loader<List<TeamFileMeta>> onCreateLoader(int id, Bundle args) {
        // At the top level this stays 0, which the loader turns into the stored root's id.
        long dirId = mEntranceDirId;
        if (!mPaths.isEmpty()) {
            dirId = mPaths.peek().getFileId();
        }
        mIsLoadingData = true;
        return new TeamFileLoader(this, mTeam.getId(), dirId, mBrowserMode, getNeedLoadCount());
    }

    @Override
    public void onLoadFinished(Loader<List<TeamFileMeta>> loader, List<TeamFileMeta> data) {
        // data may be null, which counts as zero rows here.
        int itemsLength = 0;
        if (data != null) {
            itemsLength = data.size();
        }
        // Runs while mIsLoadingMore is still set, so the row count is compared with the enlarged
        // limit before postChangeListCursor commits it. Example: one page, loading more, the limit
        // is 48; 48 rows keep the footer, 30 rows hide it; either way pageCount becomes 2.
        preChangeListCursor(itemsLength);
        updateListView(data);
        mIsLoadingData = false;
        postChangeListCursor();
    }

    @Override
    public void onLoaderReset(Loader<List<TeamFileMeta>> loader) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With a footer added, the list wraps its adapter and the count includes the footer row.
        // The check therefore fires when scrolling stops with the footer as the last visible row,
        // no load is running and the footer is shown.
        int lastItemPosition = view.getAdapter().getCount() - 1;
        if (mIsMoreFooterVisible && scrollState == SCROLL_STATE_IDLE && getCurrentRecord().lastVisibleItemIndex == lastItemPosition && !mIsLoadingData) {
            mIsLoadingMore = true;
            loadData(false);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible index is first plus count minus one. For example, first 10 and 8
        // visible gives 17. The page count is kept unchanged.
        updateCurrentRecord(firstVisibleItem, visibleItemCount + firstVisibleItem - 1, getCurrentRecord().pageCount);
    }

    /**
     * Scroll state and pages loaded for one directory level; pageCount drives the loader limit.
     */
    private static class LoadRecord {
        int firstVisibleItemIndex;
        int lastVisibleItemIndex;
        int pageCount;

        public LoadRecord(int firstIndex, int lastIndex, int pageCount) {
            this.firstVisibleItemIndex = firstIndex;
            this.lastVisibleItemIndex = lastIndex;
            this.pageCount = pageCount;
        }
    }

    private LoadRecord getCurrentRecord() {
        return mDirRecords.peek();
    }

    /**
     * Limit for the next query: pages loaded, plus one while loading more, times SIZE_PER_PAGE.
     * For example, 2 pages while loading more gives 3 × 24 = 72.
     */
    private int getNeedLoadCount() {
        LoadRecord rd = getCurrentRecord();
        int pageCount = rd.pageCount;
        if (mIsLoadingMore) {
            pageCount += 1;
        }
        return pageCount * SIZE_PER_PAGE;
    }

    private void updateCurrentRecord(int firstVisibleItemIndex, int lastVisibleItemIndex, int pageCount) {
        LoadRecord rd = getCurrentRecord();
        rd.firstVisibleItemIndex = firstVisibleItemIndex;
        rd.lastVisibleItemIndex = lastVisibleItemIndex;
        rd.pageCount = pageCount;
    }

    private void preChangeListCursor(int itemLength) {
        int needLoadCount = getNeedLoadCount();
        // A full result may mean more rows exist, so the footer is shown; a short result means the
        // directory is exhausted, so it is hidden.
        if (itemLength < needLoadCount && mIsMoreFooterVisible) {
            // hide more footer
            mMoreFooter.setVisibility(View.GONE);
            mIsMoreFooterVisible = false;
        } else if (itemLength >= needLoadCount && !mIsMoreFooterVisible) {
            // show more footer
            mMoreFooter.setVisibility(View.VISIBLE);
            mIsMoreFooterVisible = true;
        }
    }

    /**
     * Commits the extra page only after its load has finished, so later reloads keep asking for
     * the enlarged limit.
     */
    private void postChangeListCursor() {
        if (mIsLoadingMore) {
            LoadRecord rd = getCurrentRecord();
            rd.pageCount += 1;
            mIsLoadingMore = false;
        }
    }

    /**
     * Queries the local store off the main thread for one directory with a row cap; it is static
     * and takes everything it needs through its constructor.
     */
    private static class TeamFileLoader extends AsyncTaskLoader<List<TeamFileMeta>> {
        private List<TeamFileMeta> mList;
        private String mGroupId;
        private long mCurrentDirId;
        private BROWSER_MODE mMode;
        private int mLimits;

        public TeamFileLoader(Context context, String groupId, long currentDir, BROWSER_MODE mode, int limits) {
            super(context);
            this.mGroupId = groupId;
            this.mCurrentDirId = currentDir;
            this.mMode = mode;
            this.mLimits = limits;
        }

        @Override
        public List<TeamFileMeta> loadInBackground() {
            Cursor c = null;
            // Id 0 stands for the top level and is replaced by the stored root's id when one
            // exists; otherwise the query runs with 0.
            if (mCurrentDirId == 0) {
                TeamFileMeta meta = sCDiskDS.getRootTeamFileMetaByTeamId(mGroupId);
                if (meta != null) {
                    mCurrentDirId = meta.getFileId();
                }
            }
            // Select mode uses a different query from view mode. Both are given last_update_time
            // and the mLimits cap.
            if (mMode == BROWSER_MODE.MODE_SELECT) {
                c = sCDiskDS.getAllDescTeamDirMetasByTeamIdAndDirId(mGroupId, mCurrentDirId, "last_update_time", mLimits);
            } else {
                c = sCDiskDS.getAllDescTeamFileMetasCursorByTeamIdAndDirId(mGroupId, mCurrentDirId, "last_update_time", mLimits);
            }

            // Rows keep the cursor's order; with no rows the result is an empty list.
            LinkedList<TeamFileMeta> tfLinkedList = new LinkedList<TeamFileMeta>();
            if (c != null && c.moveToFirst()) {
                do {
                    TeamFileMeta tm = TeamFileMeta.fromCursor(c);
                    tfLinkedList.addLast(tm);
                } while (c.moveToNext());
                c.close();
            }
            return tfLinkedList;
        }

        @Override
        public void deliverResult(List<TeamFileMeta> files) {
            // Cached so onStartLoading can hand it back after a restart without querying again.
            this.mList = files;
            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(files);
            }
        }

        @Override
        protected void onStartLoading() {
            // Deliver any previously loaded data
            if (mList != null) {
                deliverResult(mList);
            }
            // Reload if the content changed or nothing has been loaded yet
            boolean contentChanged = takeContentChanged();
            // A fresh query runs when nothing is cached yet or the content was flagged as changed;
            // otherwise only the cached list is delivered.
            if (contentChanged || mList == null) {
                forceLoad();
            }

        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Ensure the loader is stopped
            onStopLoading();
        }
    }
}
