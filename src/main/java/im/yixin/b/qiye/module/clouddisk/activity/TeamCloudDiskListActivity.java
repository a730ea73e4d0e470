/*
 * Lists the user's advanced teams, each with the file count of its cloud-disk root folder, above a
 * storage-quota bar. Each resume first draws rows from the local data source, then starts two
 * refreshes. A background thread fetches the root folders of all teams in one request, stores them
 * locally and posts a rebuild of the rows. An async org request fills the capacity views. Both
 * refreshes raise mIsDataUpdated when they see a difference from what is shown, and resume clears
 * it. An online-status observer, registered in onCreate and removed in onDestroy, shows or hides a
 * network-broken label.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetOrgTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.ListRootsTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetOrgReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.ListRootsReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetOrgResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetOrgTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.ListRootsTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 企业版圈子网盘列表(圈子选择)
 */
public class TeamCloudDiskListActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "TeamCloudDiskListActivity";

    /**
     * Set to true in onStart and back to false in onDestroy; being static, it is one flag for
     * every instance of this screen.
     */
    public static boolean isActive = false;

    private TeamListAdapter mAdapter;

    /**
     * Rows now on screen, read by the adapter and used as the "old" side in checkItemDatasChanged;
     * updateListView replaces the reference rather than copying into it.
     */
    private List<ItemData> mDatas; // 圈子数据

    private View mEmptyView;
    private View mDataAreaView;

    private TextView mStatusDescView;

    private TextView mDataUpdatedToastView;  // 数据更新提示

    private ListView mListView;

    /**
     * Raised when a refresh finds changed rows or capacity and cleared on each resume; once true,
     * later checks skip their comparison because of the !mIsDataUpdated guard.
     */
    private boolean mIsDataUpdated = false;
    private TextView mCapacityUsedView; // 已用容量

    /**
     * Writes to mIsDataUpdated go through this monitor; the reads in the guards do not.
     */
    private Object lock = new Object();

    private TextView mCapacityTotalView; // 总容量

    private ProgressBar mCapacityProgressBar;

    /**
     * Last quota values seen; starting at 0 means the first successful response with non-zero
     * numbers counts as a change, e.g. used 1 GB against 0.
     */
    private long mCapacityUsed = 0l;  // 已用容量记录
    private long mCapacityTotal = 0l;  // 总容量记录

    /**
     * Local store of team file metadata: the root refresh writes into it and loadItemDatas reads
     * each team's root from it.
     */
    private CDiskDataSource mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();

    private Animation mSlideDownUpToastAnim; // toast动画

    /**
     * 启动圈子网盘列表
     *
     * @param context context
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, TeamCloudDiskListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_cloud_disk_list);
        getSupportActionBar().setTitle(R.string.cloud_disk);
        // No rows appear yet; the first load happens in onResume.
        initDatas();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        mDatas = new ArrayList<>();
        // Passing true registers the observer; onDestroy passes false to remove it.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, true);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mDataAreaView = findView(R.id.data_area);
        mStatusDescView = (TextView) findViewById(R.id.status_desc_label);
        mListView = (ListView) findViewById(R.id.team_cloud_disk_list);
        mCapacityUsedView = (TextView) findViewById(R.id.capacity_used);
        mCapacityTotalView = (TextView) findViewById(R.id.capacity_total);
        mCapacityProgressBar = (ProgressBar) findViewById(R.id.capacity_progress_bar);
        mEmptyView = findViewById(R.id.empty);
        // Inflated against the list without attaching, so it gets ListView layout params; the
        // ListView gives this header row the id -1, which onItemClick relies on.
        View headerView = getLayoutInflater().inflate(R.layout.layout_team_cloud_disk_list_header, mListView, false);
        if (headerView != null) {
            mListView.addHeaderView(headerView);
        }
        mAdapter = new TeamListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mDataUpdatedToastView = (TextView) findViewById(R.id.data_updated_toast);
        mSlideDownUpToastAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_up_to_top);
    }

    /**
     * 请求根目录
     */
    private void getRootsInfo() {
        // With no teams, no request is made and the rows from onResume stay as they are.
        List<Team> teamList = TeamCache.getInstance().getMyAdvancedTeams();
        if (!teamList.isEmpty()) {
            // 先将所有圈子的id放到StringBuilder里面，再去同步
            StringBuilder sb = new StringBuilder();
            sb.append(teamList.get(0).getId());
            int size = teamList.size();
            for (int i = 1; i < size; i++) {
                sb.append(",");
                sb.append(teamList.get(i).getId());
            }
            ListRootsReqInfo listRootsReqInfo = new ListRootsReqInfo();
            listRootsReqInfo.setGroups(sb.toString());
            final ListRootsTrans listRootsTrans = new ListRootsTrans(listRootsReqInfo);
            final ListRootsTask listRootsTask = new ListRootsTask(listRootsTrans, false);
            // syncExecute blocks, so it runs on its own thread; every returned root is stored
            // before the reload so that loadItemDatas reads the new counts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SyncFileResInfo syncFileResInfo = listRootsTask.syncExecute();
                    // A null result leaves both the store and the list untouched.
                    if (syncFileResInfo != null) {
                        List<TeamFileMeta> fileMetas = syncFileResInfo.getFileList();
                        for (TeamFileMeta f : fileMetas) {
                            mDataSource.insertOrUpdateTeamFileMeta(f);
                        }
                        //  于此处更新UI
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                List<ItemData> newItemDatas = loadItemDatas();
                                // 判断数据是否有变化
                                if (!mIsDataUpdated && checkItemDatasChanged(newItemDatas)) {
                                    synchronized (lock) {
                                        mIsDataUpdated = true;
                                    }
                                }
                                updateListView(newItemDatas);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 获取容量信息
     */
    private void getCapacityInfo() {
        // Asks for the current account's org info; only onSucceed is overridden, so a failed
        // request changes nothing on screen.
        GetOrgReqInfo getOrgReqInfo = new GetOrgReqInfo();
        getOrgReqInfo.setUid(UserSession.getAccount());
        GetOrgTrans getOrgTrans = new GetOrgTrans(getOrgReqInfo);
        GetOrgTask getOrgTask = new GetOrgTask(getOrgTrans, true) {
            @Override
            protected void onSucceed(GetOrgResInfo res) {
                if (res != null) {
                    L.d(TAG, res.toString());
                    long total = res.getMaxQuotaSpace();
                    long used = res.getFileSpace();
                    int progress;
                    try {
                        // Multiplying before dividing keeps integer precision: 3 GB used of 12 GB
                        // gives 300/12 = 25. A total of 0 throws ArithmeticException, which is
                        // caught, and the bar shows 0.
                        progress = (int) (used * 100 / total);  // 已用容量百分比
                    } catch (Exception e) {
                        progress = 0;
                        e.printStackTrace();
                    }
                    mCapacityUsedView.setText(FileUtil.formatFileSizeInBytes(used));
                    mCapacityTotalView.setText(String.format(getString(R.string.capacity_total), FileUtil.formatFileSizeInBytes(total)));
                    mCapacityProgressBar.setProgress(progress);
                    // Compared with the previous response before the fields are overwritten below.
                    if (!mIsDataUpdated && (total != mCapacityTotal || used != mCapacityUsed)) {
                        synchronized (lock) {
                            mIsDataUpdated = true;
                        }
                    }
                    mCapacityTotal = total;
                    mCapacityUsed = used;
                }
            }
        };
        getOrgTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // Unregisters the observer added in initDatas.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows locally stored rows at once. The flag is then cleared before both refreshes start,
        // so each visit reports only changes found during that visit.
        updateListView(loadItemDatas());
        synchronized (lock) {
            mIsDataUpdated = false;
        }
        getRootsInfo();
        getCapacityInfo();
    }

    /**
     * One row: its team, the team's stored root folder (null when none is stored) and the time of
     * the team's latest recent contact, or -1.
     */
    private class ItemData {
        Team team;
        TeamFileMeta rootFileMeta;
        long recentContactTime; // 该圈子最新消息的时间，没有消息则为-1
    }

    /**
     * 读取圈子和对应的网盘文件信息
     */
    private List<ItemData> loadItemDatas() {
        // Runs on the UI thread and uses the blocking recent-contact query together with the local
        // store.
        List<ItemData> newData = new ArrayList<>();
        ItemData itemData;
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        List<Team> teams = TeamCache.getInstance().getMyAdvancedTeams();
        long recentTime;
        for (Team t : teams) {
            TeamFileMeta fileMeta = mDataSource.getRootTeamFileMetaByTeamId(t.getId());
            long fileCount = 0;
            if (fileMeta != null) {
                fileCount = fileMeta.getChildrenNum();
            }
            recentTime = -1;
            // The loop never breaks, so if several recent contacts match the team, the last match
            // wins.
            for (RecentContact c : recentContacts) {
                if (c.getContactId().equals(t.getId())) {
                    recentTime = c.getTime();
                }
            }
            itemData = new ItemData();
            itemData.team = t;
            itemData.rootFileMeta = fileMeta;
            itemData.recentContactTime = recentTime;
            newData.add(itemData);
        }
        // Teams with a stored root come first, newest lastUpdateTime first; teams without one
        // follow. Collections.sort is stable, so those keep team-cache order. Example: A updated
        // at 200, B at 100, C with no root gives A, B, C.
        Collections.sort(newData, new Comparator<ItemData>() {
            @Override
            public int compare(ItemData lhs, ItemData rhs) {
                if (lhs.rootFileMeta != null && rhs.rootFileMeta != null) {
                    if (lhs.rootFileMeta.getLastUpdateTime() > rhs.rootFileMeta.getLastUpdateTime()) {
                        return -1;
                    } else if (lhs.rootFileMeta.getLastUpdateTime() < rhs.rootFileMeta.getLastUpdateTime()) {
                        return 1;
                    }
                    return 0;
                }
                if (lhs.rootFileMeta != null) {
                    return -1;
                }
                if (rhs.rootFileMeta != null) {
                    return 1;
                }
                return 0;
            }
        });
        return newData;
    }

    /**
     * 刷新数据
     *
     * @param itemDatas 最新的数据
     */
    private void updateListView(List<ItemData> itemDatas) {
        // Empties the old list object before the reference is swapped to the new one.
        mDatas.clear();
        mDatas = itemDatas;
        if (mDatas != null && !mDatas.isEmpty()) {
            mDataAreaView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mDataAreaView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 比较新老数据，判断是否有变化（圈子是否有增减， 文件数是否变动）
     *
     * @param newItemDatas 新数据
     * @return true代表数据有变化，反之则否
     */
    private boolean checkItemDatasChanged(List<ItemData> newItemDatas) {
        // Null on both sides means no change, and null on exactly one side means a change.
        if (newItemDatas == null && mDatas == null) {
            return false;
        }
        if (newItemDatas == null && mDatas != null) {
            return true;
        }
        if (newItemDatas != null && mDatas == null) {
            return true;
        }
        // Past this point both lists are non-null.
        if (newItemDatas.size() != mDatas.size()) {
            return true;
        }
        int size = newItemDatas.size();
        boolean isFileCountEquals; //文件数相等
        boolean ret = false;
        // Rows are compared by position, so both lists must come from the same sort in
        // loadItemDatas. Only the team name and the root's child count are compared: old [A: 3
        // files] against new [A: 4 files] returns true.
        for (int i = 0; i < size; i++) {
            ItemData newItem = newItemDatas.get(i);
            ItemData oldItem = mDatas.get(i);
            // 判断文件夹下面文件数是否相同
            if (newItem.rootFileMeta != null && oldItem.rootFileMeta != null) {
                isFileCountEquals = newItem.rootFileMeta.getChildrenNum() == oldItem.rootFileMeta.getChildrenNum();
            } else {
                // A root present on only one side counts as a change in file count.
                isFileCountEquals = (newItem.rootFileMeta == null && oldItem.rootFileMeta == null);
            }
            // 圈子名称，以及文件数有所不同，则说明数据有变化
            if (!TextUtils.equals(newItem.team.getName(), oldItem.team.getName()) || !isFileCountEquals) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id comes from getItemId, which is the numeric team id; the header row gives -1.
        Team team = TeamCache.getInstance().getTeam(String.valueOf(id));
        if (team != null) {
            TeamCache teamCache = TeamCache.getInstance();
            String tid = String.valueOf(id);
            // A team still in pendingTeamIds, or no longer cached, is not opened.
            boolean isValid = !teamCache.pendingTeamIds.contains(tid) && teamCache.getTeam(tid) != null;
            if (isValid) {
                Intent intent = new Intent(this, TeamFileBrowserActivity.class);
                intent.putExtra(CloudDiskConstants.INTENT_EXTRA.TEAM, team);
                startActivity(intent);
                return;
            }
        }
        // Shows the "already deleted" toast for a missing or pending team, but not for a header
        // click.
        if (id != -1) {
            // team is null or team is deleted
            ToastUtil.showToast(this, R.string.team_deleted_already);
        }
    }

    /**
     * 圈子列表Adapter
     */
    class TeamListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDatas != null ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Team ids are parsed as longs, so a non-numeric id throws NumberFormatException.
            return mDatas != null ? Long.parseLong(mDatas.get(position).team.getId()) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // New rows are inflated without a parent, and their Holder is kept as the view tag
                // so recycled rows skip the findViewById calls.
                convertView = getLayoutInflater().inflate(R.layout.activity_team_cloud_disk_list_item, null);
                holder = new Holder();
                inflateView(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ItemData itemData = (ItemData) getItem(position);
            fillView(holder, itemData, position);
            return convertView;
        }

        class Holder {
            TextView teamName;
            TextView teamFileNum;
            View divider;
        }

        private void inflateView(Holder holder, View view) {
            holder.teamName = (TextView) view.findViewById(R.id.team_name);
            holder.teamFileNum = (TextView) view.findViewById(R.id.team_file_num);
            holder.divider = view.findViewById(R.id.divider);
        }

        private void fillView(Holder holder, ItemData itemData, int position) {
            holder.teamName.setText(itemData.team.getName());
            // Shows 0 files when the team has no stored root folder.
            holder.teamFileNum.setText(String.format(getString(R.string.files_number), String.valueOf(itemData.rootFileMeta != null ? itemData.rootFileMeta.getChildrenNum() : 0)));
            // Every row except the last gets a divider indented 18dp; the last row gets a
            // full-width divider.
            if (position != (getCount() - 1) || holder.divider == null) {
                holder.divider.setBackgroundResource(R.drawable.drawable_divider_margin_left_18dp);
            } else {
                holder.divider.setBackgroundResource(R.drawable.drawable_divider_no_margin_left);
            }
        }
    }

    /**
     * 用户登录状态监听
     */
    private Observer<StatusCode> mUserStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // Statuses for which wontAutoLogin() is true are ignored and leave the label as it is.
            // NET_BROKEN shows the label, and any other status hides it.
            if (!statusCode.wontAutoLogin()) {
                if (statusCode == StatusCode.NET_BROKEN) {
                    // net broken
                    mStatusDescView.setVisibility(View.VISIBLE);
                    mStatusDescView.setText(R.string.net_broken);
                } else {
                    // net ok
                    mStatusDescView.setVisibility(View.GONE);
                }
            }
        }
    };
}
