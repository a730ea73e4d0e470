/*
 * Lets the user browse external storage and pick up to a configurable number of files, then
 * returns their absolute paths. Tapping a directory pushes the list's first visible position onto
 * mScrollStack and lists that directory. The previous row or the back key pops that position,
 * moves to the parent and restores the scroll. The first selected file starts a contextual action
 * mode run by ActionModeManager, whose title shows the count. Removing the last selection ends the
 * mode, and ending the mode clears mSelectedFiles, which the adapter, the action mode and the
 * result all share.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 文件选择的activity
 */
public class FilesPickerActivity extends TActionBarActivity implements
        AdapterView.OnItemClickListener {

    /**
     * The first factor is cast to long, so the product is computed in long arithmetic: 209,715,200
     * bytes. Larger files are refused in onItemClick.
     */
    private static final long MAX_FILE_SIZE_FOR_MOBILE = (long) 1024 * 1024 * 200;
    /**
     * Matches the three TYPE_ constants below, which the adapter returns from getItemViewType.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    /**
     * Sentinel row. It is recognised by reference (==) in the comparator and in getItemViewType,
     * so a real file named "mock" is never mistaken for it.
     */
    private static final File PREVIOUS = new File("mock");

    private static final int TYPE_PREVIOUS = 0;
    private static final int TYPE_FILE = 1;
    private static final int TYPE_DIR = 2;
    /**
     * Limit used when the intent carries no "fileMax" extra.
     */
    private static final int MAXE_FILES_CAN_SELECT = 10;
    private Team mTeam;
    private int filesCanSelectNumberMax;
    /**
     * Bare file names, not paths, that cannot be picked; they are matched against File.getName in
     * the adapter's onItemClick.
     */
    private ArrayList<String> mFilesCanNotSelect;

    private ActionModeManager mActionModeManager;
    /**
     * Set to true in onCreateActionMode and to false in onDestroyActionMode.
     */
    private boolean mIsInActionMode = false;
    private FileAdapter mAdapter;
    private TextView mCurrentPathView;
    private ListView mListView;

    private List<File> mDatas;
    private File mCurrentDir;
    /**
     * Saves a scroll position each time a directory is entered and pops it when that directory is
     * left. initDatas seeds it with a 0.
     */
    private Stack<Integer> mScrollStack = new Stack<Integer>();
    /**
     * Keyed by the adapter's item id, which is File.hashCode of the path, and mapped to the
     * absolute path that is returned.
     */
    private HashMap<Long, String> mSelectedFiles = new HashMap<Long, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.add_file);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setContentView(R.layout.activity_files_picker);

        getIntentExtras();
        initDatas();
        initViews();
        initOther();

        refreshListView(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsInActionMode) {
            // startActionMode does nothing while mMode is still set, so this only reopens the mode
            // if it has gone. updateActionbar then refreshes the title.
            mActionModeManager.startActionMode();
            mActionModeManager.updateActionbar();//刷新actionbar状态
            refreshListView(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            File root = Environment.getExternalStorageDirectory();
            // At the root the key falls through to the superclass handling; below it, the saved
            // position is popped, or 0 if the stack is empty.
            if (root != null && !root.equals(mCurrentDir)) {
                int selection = mScrollStack.isEmpty() ? 0 : mScrollStack.pop();
                onPreviousDirClick();
                mListView.setSelection(selection);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void getIntentExtras() {
        Intent intent = getIntent();
        mTeam = (Team) intent.getSerializableExtra(CloudDiskConstants.INTENT_EXTRA.TEAM);
        filesCanSelectNumberMax = intent.getIntExtra("fileMax", MAXE_FILES_CAN_SELECT);
        mFilesCanNotSelect = intent.getStringArrayListExtra(CloudDiskConstants.INTENT_EXTRA.FILES_TO_FILTER);
        // Replaced with an empty list so that onItemClick can call contains without a null check.
        if (mFilesCanNotSelect == null) {
            mFilesCanNotSelect = new ArrayList<String>(1);
        }
    }

    private void initViews() {
        mCurrentPathView = (TextView) findViewById(R.id.current_path);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
    }

    private void initDatas() {
        mScrollStack.push(0);

        mCurrentDir = Environment.getExternalStorageDirectory();
    }

    private void initOther() {
        mActionModeManager = new ActionModeManager();
    }

    private void refreshListView(boolean isForce) {
        mCurrentPathView.setText(mCurrentDir.getAbsolutePath());

        mDatas = getFiles();
        // If nothing is listed, the method returns before touching the selection or the adapter.
        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }

        // Every call in this class passes false, so navigating keeps selections made in other
        // directories.
        if (isForce) {
            mSelectedFiles.clear();
        }

        if (mAdapter == null) { //第一次的时候load，其余的时候notifyDataSetChanged
            mAdapter = new FileAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
            // Resets scrolling to the top. Callers that restore a saved position call setSelection
            // again after this.
            mListView.setSelection(0);
        }
    }

    private List<File> getFiles() {
        List<File> ret = new ArrayList<>();

        File root = Environment.getExternalStorageDirectory();
        // The sentinel is added before the null check; sorting later moves it to the front.
        if (root != null && !root.equals(mCurrentDir)) {
            ret.add(PREVIOUS);
        }

        if (mCurrentDir == null) {
            return null;
        }

        File[] fs = mCurrentDir.listFiles();
        if (fs != null) {
            for (File f : fs) {
                if (f.getName().startsWith(".")) { //隐藏掉隐藏文件
                    continue;
                }
                ret.add(f);
            }
        }

        // Resulting order: previous row, then directories, then files, each group sorted by name.
        Collections.sort(ret, FILE_COMPARATOR);

        return ret;
    }

    private void onPreviousDirClick() {
        File root = Environment.getExternalStorageDirectory();
        // Stops at the storage root, so navigation never climbs above it.
        if (root == null || root.equals(mCurrentDir)) {
            return;
        }

        mCurrentDir = mCurrentDir.getParentFile();
        refreshListView(false);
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
                    if (mTeam != null) {
                        CloudDiskUtils.handleTeamRemovedOrKickOff(this, remote, mTeam);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Files toggle selection, the previous row goes up a level, and directories are entered.
        int type = mAdapter.getItemViewType(position);
        if (type == TYPE_FILE) {
            mAdapter.onItemClick(position, view);

            //更新操作栏上的“已选择”个数。
            mActionModeManager.updateActionbar();
        } else if (type == TYPE_PREVIOUS) {
            int selection = 0;
            // An empty stack is caught and leaves selection at 0, the top of the list.
            try {
                selection = mScrollStack.pop();
            } catch (EmptyStackException e) {
                e.printStackTrace();
            }
            onPreviousDirClick();
            // Runs after onPreviousDirClick because refreshListView has just reset the list to the
            // top.
            mListView.setSelection(selection);
        } else if (type == TYPE_DIR) {
            // Saved before switching directories so that leaving this directory can restore the
            // same scroll position.
            mScrollStack.push(mListView.getFirstVisiblePosition());
            mCurrentDir = (File) mAdapter.getItem(position);
            refreshListView(false);
        }
    }

    private final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Sentinel checks come first, so the previous row always sorts ahead of every real
            // entry.
            if (f1 == PREVIOUS)
                return -1;

            if (f2 == PREVIOUS)
                return 1;

            if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if (f2.isDirectory() && !f1.isDirectory()) {
                return 1;
            } else {
                return f1.getName().compareTo(f2.getName());
            }
        }
    };

    private class FileAdapter extends BaseAdapter {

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
            // java.io.File hashes its path, so a file keeps the same id across directory changes
            // and stays highlighted when the user returns to its directory.
            return getItem(position) != null ? getItem(position).hashCode() : 0;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Reference comparison against the sentinel; every other item is cast to File.
            if (getItem(position) == PREVIOUS) {
                return TYPE_PREVIOUS;
            } else {
                if (((File) getItem(position)).isDirectory()) {
                    return TYPE_DIR;
                }
                return TYPE_FILE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (convertView == null) {
                // One layout serves all three types; the branches below set the icon and text that
                // differ.
                convertView = getLayoutInflater().inflate(R.layout.files_picker_list_item, null);
            }

            ImageView fileIcon = ((ImageView) convertView.findViewById(R.id.file_icon));
            TextView fileName = ((TextView) convertView.findViewById(R.id.file_name));
            ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.selected_indicator);
            View marginDivider = convertView.findViewById(R.id.margin_divider);
            View fullDivider = convertView.findViewById(R.id.full_divider);

            // The last row gets the full-width divider and the other rows get the inset one.
            if (position == mDatas.size() - 1) {
                marginDivider.setVisibility(View.GONE);
                fullDivider.setVisibility(View.VISIBLE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
                fullDivider.setVisibility(View.GONE);
            }

            if (type == TYPE_PREVIOUS) {
                fileName.setText(R.string.previous_dir);
                fileIcon.setImageResource(R.drawable.arrow);
            } else if (type == TYPE_DIR) {
                fileName.setText(((File) getItem(position)).getName());
                fileIcon.setImageResource(R.drawable.file_folder);
            } else {
                File file = (File) getItem(position);
                fileName.setText(file.getName());
                fileIcon.setImageResource(TeamFileUtil.getFileLargeIconResourceId(file.getName()));

                //选择状态刷新
                if (isItemSelected(position)) {
                    convertView.setBackgroundResource(R.color.color_f5f5f5);
                    selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    convertView.setBackgroundResource(R.color.white);
                    selectedIndicator.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private boolean isItemSelected(int position) {
            return mSelectedFiles.keySet().contains(getItemId(position));
        }

        /**
         * Runs three checks before toggling: a blocked name, then size, then count. The count
         * check blocks only new selections. With a limit of 10 and 10 chosen, tapping an eleventh
         * file shows the hint, while tapping one of the ten deselects it.
         */
        public void onItemClick(int position, View convertView) {
            //判断是否允许选择该文件，不允许，直接弹toast
            File pickedFile = (File) getItem(position);
            if (mFilesCanNotSelect.contains(pickedFile.getName())) {
                ToastUtil.showToast(FilesPickerActivity.this, R.string.file_can_not_pick);
                return;
            }
            //首先判断文件大小，
            if (pickedFile.length() > MAX_FILE_SIZE_FOR_MOBILE) {
                ToastUtil.showToast(FilesPickerActivity.this, getString(R.string.error_file_too_large,
                        FileUtil.formatFileSize(MAX_FILE_SIZE_FOR_MOBILE)));
                return;
            }
            //判断所选文件个数是否超过最大限制
            if (mSelectedFiles.size() == filesCanSelectNumberMax && !isItemSelected(position)) {
                // The hint is the prefix string, then the limit, then the suffix string.
                String hint = getResources().getString(R.string.num_files_can_select_hint_pre)
                        + filesCanSelectNumberMax
                        + getResources().getString(R.string.num_files_can_select_hint_suffix);
                ToastUtil.showToast(FilesPickerActivity.this, hint);
                return;
            }

            // Toggles the selection and restyles the tapped row directly, without notifying the
            // adapter.
            boolean selected = !isItemSelected(position);
            long itemId = getItemId(position);
            ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.selected_indicator);

            if (selected) { //选中
                mSelectedFiles.put(itemId, pickedFile.getAbsolutePath());
                convertView.setBackgroundResource(R.color.color_f5f5f5);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {//取消选择
                mSelectedFiles.remove(itemId);
                convertView.setBackgroundResource(R.color.white);
                selectedIndicator.setVisibility(View.GONE);
            }

            // The first selection opens the action mode; later taps only refresh its title.
            if (!mIsInActionMode) {
                mActionModeManager.startActionMode();
            } else {
                mActionModeManager.updateActionbar();
            }
        }

    }

    /**
     * Owns the contextual action mode. Its title tracks the number of selected files, its OK
     * button returns their paths, and closing it discards the selection.
     */
    private class ActionModeManager implements ActionMode.Callback {

        private ActionMode mMode;
        private int mScrollPos = 0;

        public void updateActionbar() {
            if (mIsInActionMode && mMode != null) {
                mScrollPos = mListView.getFirstVisiblePosition();
                int nFileSelected = mSelectedFiles.size();
                // With zero files selected, the mode is finished, which runs onDestroyActionMode
                // and resets the flag and the selection.
                if (nFileSelected > 0) {
                    String title = String.format(getString(R.string.already_select), String.valueOf(nFileSelected));
                    mMode.setTitle(title);
                } else if (nFileSelected == 0) {
                    mMode.finish();//自动关闭actionMode
                }
            }
        }

        public void startActionMode() {
            // mMode is set only in onCreateActionMode, so repeated calls while the mode is open do
            // not start another one.
            if (mMode == null) {
                FilesPickerActivity.this.startActionMode(this);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mMode = mode;
            FilesPickerActivity.this.getMenuInflater().inflate(R.menu.menu_files_picker, menu);

            final Button okButton = (Button) menu.findItem(R.id.menu_ok).getActionView().findViewById(R.id.btn_ok);
            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The paths are copied before the mode is finished, because finishing
                        // clears mSelectedFiles. Their order follows HashMap iteration, not the
                        // order in which files were tapped.
                        ArrayList<String> selectedFilePaths = new ArrayList<>();
                        for (String filePath : mSelectedFiles.values()) {
                            selectedFilePaths.add(filePath);
                        }
                        if (mMode != null) {
                            mMode.finish();//自动关闭actionMode
                        }
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(CloudDiskConstants.INTENT_EXTRA.FILE_URIS,
                                selectedFilePaths);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }

            mIsInActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            mScrollPos = mListView.getFirstVisiblePosition();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMode = null;
            mIsInActionMode = false;
            // Leaving the mode always discards the selection; notifyDataSetChanged then redraws
            // the rows without highlights.
            mSelectedFiles.clear();//退出actionMode，清空选中文件
            mAdapter.notifyDataSetChanged();
        }

    }


}
