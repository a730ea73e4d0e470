/*
 * Destination-folder picker for a move, built on the team file browser in select mode with a
 * single FileSimpleViewHolder row type. The caller passes a set of file ids that may not be
 * chosen, and tapping one of them shows a toast instead of opening it. "Move here" returns the
 * folder now open as TARGET_META with RESULT_OK. Cancel finishes with no result set. The title and
 * the Up button follow the current folder, and the options menu is invalidated on each navigation
 * so it is rebuilt.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.adpter.TeamFileDirPickerAdapter;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.viewholder.FileSimpleViewHolder;
import im.yixin.qiye.R;

import java.util.List;
import java.util.Set;

/**
 * 企业版目标文件夹选择界面
 */
public class TeamFileDirPickerActivity extends BaseTeamFileBrowserActivity implements View.OnClickListener, ViewTypeProvider {

    private Button mCreateFolderBtn; // 新建文件夹按钮

    private Button mMoveHereBtn; // 移动至按钮

    private ActionBar mActionBar;

    /**
     * File ids from the FILES_TO_FILTER extra; null when the extra is absent, and then every
     * folder can be opened.
     */
    private Set<Long> mDirsCanNotSelect; // 无法被选择的文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
    }

    /**
     * 获取意图
     */
    @Override
    protected void getIntentExtras() {
        super.getIntentExtras();
        // Unchecked cast: the caller must put a Set<Long> of file ids in this extra.
        mDirsCanNotSelect = (Set<Long>) getIntent().getSerializableExtra(
                CloudDiskConstants.INTENT_EXTRA.FILES_TO_FILTER);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        super.initViews();
        mCreateFolderBtn = (Button) findViewById(R.id.create_folder);
        mCreateFolderBtn.setOnClickListener(this);
        mMoveHereBtn = (Button) findViewById(R.id.move_here);
        mMoveHereBtn.setOnClickListener(this);
    }

    /**
     * 刷新列表
     *
     * @param fileMetas FileMeta列表
     */
    @Override
    protected void updateListView(List<TeamFileMeta> fileMetas) {
        super.updateListView(fileMetas);
        TeamFileMeta file = getCurrentDir();
        String title = getString(R.string.title_move_to);
        // The root folder, named "/", is titled with the team name; any other folder is titled
        // with its own name. A null current folder leaves the title unchanged.
        if (file != null) {
            if (TextUtils.equals("/", file.getName())) {
                String teamName = mTeam.getName();
                mActionBar.setTitle(title + " " + teamName + " " + getString(R.string.team_file));
            } else {
                mActionBar.setTitle(title + " " + file.getName());
            }
        }
    }

    /**
     * 获取Adapter
     */
    @Override
    protected BaseListAdapter getAdapter() {
        return new TeamFileDirPickerAdapter(this, mDatas, this);
    }

    /**
     * preset state
     */
    @Override
    void setBrowserMode() {
        mBrowserMode = BROWSER_MODE.MODE_SELECT;
    }

    /**
     * 获取ViewHolder
     *
     * @param position item位置
     */
    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return FileSimpleViewHolder.class;
    }

    /**
     * 返回类型
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.create_folder:  // 创建文件夹按钮
                createFolder();
                break;
            case R.id.move_here: // 移动到此处按钮
                Intent result = new Intent();
                // Returns whichever folder is open when the button is pressed, so the caller moves
                // into that folder.
                result.putExtra(CloudDiskConstants.INTENT_EXTRA.TARGET_META, getCurrentDir());
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    /**
     * 目录点击，列表中文件夹点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, and the tapped item's file id is checked against the
        // blocked set.
        if (mDirsCanNotSelect != null && mDirsCanNotSelect.contains(mDatas.get(position).getFileId())) {
            ToastUtil.showToast(this, R.string.file_can_not_select);
            return;
        }
        // Invalidating before navigating makes onCreateOptionsMenu run again, so the Up button
        // matches the folder being entered; onBackPressed does the same for the folder returned
        // to.
        invalidateOptionsMenu();
        super.onItemClick(parent, view, position, id);
    }

    /**
     * 被返回按钮点击
     */
    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    /**
     * 创建ActionBar
     *
     * @param menu Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TeamFileMeta currentFile = getCurrentDir();
        if (currentFile != null) {
            // A parent id of 0 marks a top-level folder, where the Up button is hidden.
            if (currentFile.getParentId() == 0) {
                mActionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        getMenuInflater().inflate(R.menu.menu_team_file_dir_picker, menu);
        MenuItem cancel = menu.findItem(R.id.menu_cancel);
        // The cancel item shows a custom text view whose click finishes without setResult, so the
        // caller gets RESULT_CANCELED.
        cancel.setActionView(R.layout.layout_menu_text_item);
        View view = cancel.getActionView();
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.cancel);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return true;
    }

    /**
     * 判断Item是否Enable
     *
     * @param position item位置
     */
    @Override
    public boolean enabled(int position) {
        // Every row stays clickable; blocked folders are refused in onItemClick instead of being
        // disabled.
        return true;
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_file_dir_picker;
    }
}
