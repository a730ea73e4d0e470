/*
 * Moves team files into a target folder on a background thread and tells registered listeners
 * which files moved. move stops early, with singleFile false and null ids, when the first file is
 * already in the target or the network is down. Otherwise a MoveFileTask goes through the list.
 * Files with a negative id are copied on the device and saved to the database. The others are sent
 * to the server as a metadata update, and the returned record is saved. Once the task finishes,
 * listeners get the ids that succeeded.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.os.AsyncTask;
import android.text.TextUtils;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.exceptions.TaskCancelException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.UpdateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.UpdateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.UpdateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 讨论区文件移动会话进度管理类
 */
public class MoveTeamFileTaskManager {

    private static final String TAG = "MoveTeamFileTaskManager";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MoveTeamFileTaskManager sTaskManager;

    private LinkedList<MoveTeamFileListener> mMoveListenerList;

    /**
     * DataBase Helper
     */
    private CDiskDataSource mDataSource;

    /**
     * 记录批次号
     */
    private long mBatchId;

    /**
     * 移动进度监听
     * 
     */
    public interface MoveTeamFileListener {
        /**
         * 移动完成
         * 
         * @param singleFile 是否是单文件移动
         * @param ids 移动成功的文件id
         */
        public void onMoved(boolean singleFile, List<Long> ids);
    }

    public static MoveTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (MoveTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new MoveTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    private MoveTeamFileTaskManager() {
        mMoveListenerList = new LinkedList<MoveTeamFileListener>();
        mBatchId = System.currentTimeMillis();
        // The data source is fetched once here and used by every MoveFileTask.
        mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        sTaskManager = this;
    }

    public void registerListener(MoveTeamFileListener listener) {
        if (mMoveListenerList != null) {
            mMoveListenerList.add(listener);
        }
    }

    public void unRegisterListener(MoveTeamFileListener listener) {
        if (mMoveListenerList != null) {
            mMoveListenerList.remove(listener);
        }
    }

    /**
     * With a null or empty list, no listener is called while the network is up. While it is down,
     * the toast still shows and listeners get onMoved(false, null).
     */
    public void move(final List<TeamFileMeta> list, long targetDirId) {

        if (list != null && list.size() > 0) {
            // 文件已在此目录，不用移动
            TeamFileMeta firstMeta = list.get(0);
            // Only the first file's parent is compared, so the whole list is judged by its first
            // element.
            if (firstMeta.getParentId() == targetDirId) {
                ToastUtil.showToast(UserSession.getContext(), R.string.file_already_here);

                for (MoveTeamFileListener listener : mMoveListenerList) {
                    listener.onMoved(false, null);
                }
                return;
            }
        }

        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            ToastUtil.showToast(UserSession.getContext(), R.string.net_broken);
            for (MoveTeamFileListener listener : mMoveListenerList) {
                listener.onMoved(false, null);
            }
            return;
        }

        if (list != null && list.size() > 0) {
            // singleFile is true only when exactly one file was passed. movedIds lists only the
            // files that succeeded.
            new MoveFileTask(list, targetDirId, false) {
                @Override
                protected void onPostExecute(List<Long> movedIds) {

                    for (MoveTeamFileListener listener : mMoveListenerList) {
                        listener.onMoved(list.size() == 1, movedIds);
                    }
                }
            }.execute();
        }
    }

    /**
     * 执行MoveFileTask可以批次移动讨论区文件
     * 
     */
    private class MoveFileTask extends AsyncTask<Void, Long, List<Long>> {

        private List<TeamFileMeta> moveMetas;

        private long targetDirId;

        private Exception exception;

        boolean isBatch = false;

        public MoveFileTask(List<TeamFileMeta> moveMetas, long targetDirId, boolean batch) {
            this.moveMetas = moveMetas;
            this.isBatch = batch;
            this.targetDirId = targetDirId;
        }

        @Override
        protected List<Long> doInBackground(Void... params) {
            List<Long> ids = new ArrayList<Long>();
            try {
                for (TeamFileMeta meta : moveMetas) {
                    boolean success = moveFile(meta);
                    if (success) {
                        // 各个目录下文件移动成功
                        ids.add(meta.getFileId());
                    }
                }

            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }

            return ids;
        }

        /*
         * 移动讨论区文件
         */
        private boolean moveFile(TeamFileMeta aimFileMeta) throws Exception {

            boolean result = false;

            // Checked before every file and again before each rename retry, because the retry
            // re-enters this method.
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            long oldParentId = aimFileMeta.getParentId();
            String oldAbsolutePath = aimFileMeta.getAbsolutePath();// 移动之前的路径
            // The parent is changed on the caller's object before anything is sent, so
            // getAbsolutePath now gives the new location. The object keeps the new parent even if
            // the move fails.
            aimFileMeta.setParentId(targetDirId);
            String newAbsolutePath = aimFileMeta.getAbsolutePath();// 移动之后的路径

            // A negative id marks a file that exists only on the device. It is copied to the new
            // path and recorded in the database, with no server request.
            if (aimFileMeta.getFileId() < 0) {
                // 文件只存在于本地端，则采用本地移动方式
                TeamFileUtil.copyFile(oldAbsolutePath, newAbsolutePath);
                // 将移动后的记录存入数据库
                result = mDataSource.insertOrUpdateTeamFileMeta(aimFileMeta);
            } else {
                // 文件移动请求
                UpdateFileMetaReqInfo reqInfo = new UpdateFileMetaReqInfo();

                reqInfo.setGroupId(aimFileMeta.getGroupId());
                reqInfo.setFileId(aimFileMeta.getFileId());
                reqInfo.setParentId(aimFileMeta.getParentId());
                reqInfo.setName(aimFileMeta.getName());
                // With overwrite off, the server reports a name clash instead of replacing the
                // existing file.
                reqInfo.setOverwrite(false);
                reqInfo.setTransmitId(aimFileMeta.getTransmitId());
                reqInfo.setLocalVersion(aimFileMeta.getVersion());

                UpdateFileMetaTrans trans = new UpdateFileMetaTrans(reqInfo);
                UpdateFileMetaTask task = new UpdateFileMetaTask(trans, false);
                // syncExecute blocks the worker thread until the server answers.
                FileMetaResInfo moveInfo = task.syncExecute();
                if (task.isSucceed() && moveInfo != null) {
                    // The record saved to the database is the one the server returned, not the
                    // local object.
                    TeamFileMeta tfm = TeamFileMeta.fromResInfo(moveInfo);
                    result = mDataSource.insertOrUpdateTeamFileMeta(tfm);
                } else {
                    Exception e = task.getException();
                    if (e != null) {
                        if (e instanceof ServerException) {

                            ServerException se = (ServerException) e;
                            int error = se.getError();

                            // On a name clash, the server's suggested name is applied and the move
                            // is retried. The retries go on for as long as the server keeps
                            // suggesting names, and an empty suggestion ends with false.
                            if (error == CloudDiskConstants.HTTP_RES_CODE.ERROR_DUPLICATE_FILE_NAME) {
                                // 重名
                                String adviceName = se.getAdviceName();
                                if (!TextUtils.isEmpty(adviceName)) {
                                    aimFileMeta.setName(adviceName);
                                    // 递归执行
                                    result = moveFile(aimFileMeta);
                                }

                            } else if (error == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST
                                    && moveMetas.size() == 1) {
                                // 文件状态发生变化
                                CloudDiskUtils.showShortToastInThread(R.string.move_failed_for_file_state_changed);
                            }
                        }
                    }

                }
            }

            return result;

        }
    }
}
