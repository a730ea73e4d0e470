/*
 * Lets the user browse the directories under external storage and choose one as the download
 * destination for a cloud-disk file described in the launching intent. onCreate stops early if
 * storage is unavailable. Otherwise initData sets mPath and mRoot to the same storage directory,
 * and initUI binds the list and the button. Every navigation step, whether an item click or the
 * back key, changes mPath and then calls updateUI, which lists only subdirectories, sorts them and
 * hands them to the inner adapter. The download button returns the chosen directory joined with
 * the file's name and closes the screen.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载到本地界面
 */
public class DirPickerActivity extends TActionBarActivity {

    private TextView mPathTv;
    private ListView mListView;
    private Button mDownloadBtn;

    private DirAdapter mAdapter;

    /**
     * Lower bound for navigation: the back key and the adapter's previous row are only offered
     * while mPath differs from this directory.
     */
    private File mRoot;
    /**
     * Directory currently shown; its absolute path becomes the prefix of the returned destination
     * path.
     */
    private File mPath;
    /**
     * Read from the intent; its name ends the destination path and its group id selects the team
     * in onReceiveRemote.
     */
    private TeamFileMeta mFileMeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dir_picker);
        getSupportActionBar().setTitle(R.string.title_download_to_local);
        // When storage is missing, checkSdCard has already called finish, so no views are bound
        // and nothing is listed.
        if (checkSdCard()) {
            initData();
            // initUI must run before updateUI, because updateUI writes into mPathTv and mAdapter.
            initUI();
            updateUI();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below the root, back moves up one level and consumes the event; at the root it falls
        // through to the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (mPath != null && mRoot != null && !mPath.equals(mRoot))) {
            mPath = mPath.getParentFile();
            updateUI();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean checkSdCard() {
        if (!StorageUtils.isExternalAvailable()) {
            ToastUtil.showToast(this, R.string.sdcard_not_exist_error);
            finish();
            return false;
        } else {
            return true;
        }
    }

    private void initData() {
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra(
                CloudDiskConstants.INTENT_EXTRA.FILE_META);
        mPath = Environment.getExternalStorageDirectory();
        mRoot = mPath;
        if (mPath == null) {
            finish();
        }
    }

    private void initUI() {
        mPathTv = (TextView) findViewById(R.id.path);
        mListView = (ListView) findViewById(android.R.id.list);
        mDownloadBtn = (Button) findViewById(R.id.download);

        // Starts empty and marked as root; updateUI fills in the real listing immediately
        // afterwards.
        mAdapter = new DirAdapter(this, new File[]{}, true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = mAdapter.getItem(position);
                // The previous row exists only below the root, so getParentFile here never leaves
                // storage.
                if (obj instanceof DirAdapter.Previous) {
                    mPath = mPath.getParentFile();
                    updateUI();
                } else if (obj instanceof File) {
                    File file = (File) obj;
                    if (file.isDirectory()) {
                        mPath = file;
                        updateUI();
                    }
                }
            }
        });
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(v);
            }
        });
    }

    private void onDownloadClick(View view) {
        Intent rsp = new Intent();
        // Example: mPath /storage/emulated/0/Download and file name report.pdf give
        // /storage/emulated/0/Download/report.pdf.
        rsp.putExtra(CloudDiskConstants.INTENT_EXTRA.DOWNLOAD_DST_FILE_PATH,
                mPath.getAbsolutePath() + File.separator + mFileMeta.getName());
        setResult(RESULT_OK, rsp);
        finish();
    }

    private void updateUI() {
        // Dropping the leading slash turns /storage/emulated/0/Download into the breadcrumb
        // storage>emulated>0>Download.
        String path = mPath.getAbsolutePath().substring(1);
        path = path.replace("/", ">");
        mPathTv.setText(path);

        // Only directories pass the filter, so plain files are never shown in this picker.
        File[] files = mPath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory())
                    return true;
                return false;
            }
        });
        // listFiles returns null when the directory cannot be read
        if (files == null) {
            files = new File[0];
        }
        // Sorts the array in place, so the same array can be handed to the adapter.
        sortFiles(files);

        mAdapter.mFiles = files;
        // Compared by absolute path; the flag decides whether the adapter prepends a previous row.
        if (mPath.getAbsolutePath().equals(mRoot.getAbsolutePath())) {
            mAdapter.mIsInRootDir = true;
        } else {
            mAdapter.mIsInRootDir = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the array into a list and sorts it. toArray then writes the result back into the
     * caller's array, which is large enough to hold every element.
     */
    private void sortFiles(File[] files) {
        List<File> sortList = new ArrayList<File>();
        for (File file : files)
            sortList.add(file);

        Collections.sort(sortList, COMPARATOR);

        sortList.toArray(files);
    }

    /**
     * Directories come before files, and ties are broken by String.compareTo on the name, which is
     * case-sensitive, so "Zeta" sorts before "alpha".
     */
    private final Comparator<File> COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if (f2.isDirectory() && !f1.isDirectory()) {
                return 1;
            } else {
                return f1.getName().compareTo(f2.getName());
            }
        }
    };

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only actions 20006 and 20007 under what 20000 are handled; the team is looked up by the
        // file meta's group id.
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

    /**
     * Maps list positions onto mFiles. Below the root, position 0 is a Previous marker and
     * position n is mFiles[n-1]. For example, three subdirectories give a count of 4.
     */
    private class DirAdapter extends BaseAdapter {
        public static final int TYPE_PREVIOUS = 0;
        public static final int TYPE_FILE = 1;
        public static final int TYPE_COUNT = 2;

        public File[] mFiles;
        public boolean mIsInRootDir;

        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Marker type only: getItem creates a new instance on each call, so callers recognise it
         * with instanceof rather than by identity.
         */
        public class Previous {
        }

        public DirAdapter(Context context, File[] files, boolean isInRootDir) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mFiles = files;
            mIsInRootDir = isInRootDir;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows holding plain files are disabled. Directories and the Previous marker use the
            // base behaviour.
            Object obj = getItem(position);
            if (obj instanceof File) {
                File file = (File) obj;
                if (!file.isDirectory())
                    return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public int getCount() {
            if (mIsInRootDir) {
                return mFiles.length;
            } else {
                return mFiles.length + 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle previous rows and directory rows
            // separately, so getView can reuse a convertView without checking its layout.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            if (!mIsInRootDir && position == 0)
                return TYPE_PREVIOUS;

            return TYPE_FILE;
        }

        @Override
        public Object getItem(int position) {
            if (mIsInRootDir) {
                return mFiles[position];
            } else {
                if (position == 0)
                    return new Previous();
                return mFiles[position - 1];
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this class reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            // A new layout is inflated only when no recycled view is supplied; the recycled view
            // already matches this position's type.
            if (convertView == null) {
                if (getItemViewType(position) == TYPE_PREVIOUS) {
                    convertView = inflatePreviousItem(parent);
                } else {
                    convertView = inflateFileItem(parent);
                }
            }
            if (getItemViewType(position) == TYPE_PREVIOUS) {
                fillPreviousItem(convertView);
            } else {
                fillFileItem(convertView, (File) obj, position);
            }
            return convertView;
        }

        private View inflatePreviousItem(ViewGroup parent) {
            return mInflater.inflate(R.layout.previous_path_item, parent, false);
        }

        private View inflateFileItem(ViewGroup parent) {
            return mInflater.inflate(R.layout.view_simple_file_list_item, parent, false);
        }

        private void fillPreviousItem(View view) {
            TextView textView = (TextView) view.findViewById(R.id.file_name);
            textView.setText(R.string.previous_dir);
        }

        private void fillFileItem(View view, File file, int position) {
            TextView fileName = (TextView) view.findViewById(R.id.file_name);
            View marginDivider = view.findViewById(R.id.margin_divider);
            View fullDivider = view.findViewById(R.id.full_divider);

            // The last row gets the full-width divider and the other rows get the inset one;
            // getCount includes the previous row when it is present.
            if (position == getCount() - 1) {
                marginDivider.setVisibility(View.GONE);
                fullDivider.setVisibility(View.VISIBLE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
                fullDivider.setVisibility(View.GONE);
            }

            fileName.setText(file.getName());
        }
    }
}
