/*
 * Deletes cloud-disk team files on the server and then from the local cache, and tells registered
 * listeners which file ids were removed. delete() first checks the network, then runs a DeleteTask
 * that sends one delete request per file in order and removes each confirmed file through
 * CDiskDataSource. The task then passes the collected ids to every listener on the main thread.
 * getInstance provides one shared manager, whose listener list is changed by registerListener and
 * unRegisterListener and read on each notification.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.os.AsyncTask;

import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.exceptions.TaskCancelException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.DeleteFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.DeleteFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.DeleteFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeleteTeamFileTaskManager {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile DeleteTeamFileTaskManager sTaskManager;

    public static DeleteTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (DeleteTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new DeleteTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    private long mBatchId;
    /**
     * Listeners are called in registration order; add allows duplicates, and remove drops only the
     * first matching entry.
     */
    private LinkedList<DeleteTeamFileListener> mDeleteListenerList;
    private CDiskDataSource mDataSource;

    private DeleteTeamFileTaskManager() {
        mDeleteListenerList = new LinkedList<>();
        mBatchId = System.currentTimeMillis();
        mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        sTaskManager = this;
    }

    public interface DeleteTeamFileListener {
        /**
         * deletedIds is null when the network check fails, and otherwise holds the ids removed on
         * the server and locally, possibly none; singleFile is true only when exactly one file was
         * requested.
         */
        void onDeleted(boolean singleFile, List<Long> deletedIds);
    }

    public void registerListener(DeleteTeamFileListener listener) {
        if (mDeleteListenerList != null) {
            mDeleteListenerList.add(listener);
        }
    }

    public void unRegisterListener(DeleteTeamFileListener listener) {
        if (mDeleteListenerList != null) {
            mDeleteListenerList.remove(listener);
        }
    }

    public void delete(final List<TeamFileMeta> metaList){
        // With no network nothing is sent: a toast is shown and each listener gets (false, null),
        // so listeners must handle a null list.
        if(!NetworkUtils2.isNetworkAvailable(UserSession.getContext())){
            ToastUtil.showToast(UserSession.getContext(),R.string.net_broken);
            for(DeleteTeamFileListener listener: mDeleteListenerList){
                listener.onDeleted(false, null);
            }
            return;
        }
        // A null or empty list starts no task and notifies no one.
        if(metaList != null && metaList.size() > 0){
            new DeleteTask(metaList,false){
                @Override
                protected void onPostExecute(List<Long> list) {
                    for(DeleteTeamFileListener listener: mDeleteListenerList){
                        // onPostExecute runs on the main thread, so listeners may update views
                        // directly.
                        listener.onDeleted(metaList.size() == 1, list);
                    }
                }
            }.execute();
        }
    }

    private class DeleteTask extends AsyncTask<Void,Long,List<Long>>{

        public DeleteTask(List<TeamFileMeta> deleteMetas, boolean isBatch) {
            this.deleteMetas = deleteMetas;
            this.isBatch = isBatch;
        }

        private List<TeamFileMeta> deleteMetas;
        boolean isBatch = false;
        @Override
        protected List<Long> doInBackground(Void... voids) {
            List<Long> deletedIdList = new ArrayList<>();
            // An exception stops the loop, and the ids collected so far are still returned; this
            // includes the TaskCancelException thrown after cancellation.
            try {
                for(TeamFileMeta meta: deleteMetas){
                    if(deleteFile(meta)){
                        deletedIdList.add(meta.getFileId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return deletedIdList;
        }

        private boolean deleteFile(TeamFileMeta meta) throws Exception {
            boolean deleted = false;
            // Cancellation is checked before each request, and throwing aborts the remaining
            // files.
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            DeleteFileMetaReqInfo reqInfo = new DeleteFileMetaReqInfo();
            reqInfo.setGroupId(meta.getGroupId());
            reqInfo.setFileId(meta.getFileId());
            // The file's last update time goes with the request;
            // ERROR_TO_DELETE_ENTRY_ALREADY_UPDATE is the code for an entry changed before
            // deletion.
            reqInfo.setLastUpdateTime(meta.getLastUpdateTime());
            DeleteFileMetaTrans trans = new DeleteFileMetaTrans(reqInfo);
            DeleteFileTask task = new DeleteFileTask(trans, false);
            // A blocking call, made on this background thread.
            FileMetaResInfo resInfo = task.syncExecute();
            if (!task.isSucceed() || resInfo == null) {
                Exception e = task.getException();
                // Failures that are not a ServerException return false with no toast, and the
                // local cache is left unchanged.
                if (e == null || !(e instanceof ServerException)) {
                    return deleted;
                }
                int code = ((ServerException) e).getError();
                // The server says the entry is already gone: the local row is removed so the cache
                // matches, but deleted stays false, so the id is not reported to listeners.
                if (code == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST) {
                    // Toasts appear only when exactly one file was requested; multi-file deletes
                    // stay silent.
                    if (deleteMetas.size() == 1) {
                        CloudDiskUtils.showShortToastInThread(meta.isDir() ?
                                R.string.dir_deleted_already :
                                R.string.file_deleted_already);
                    }
                    doDelete(meta);
                } else if (code == CloudDiskConstants.HTTP_RES_CODE.ERROR_TO_DELETE_ENTRY_ALREADY_UPDATE) {
                    if (deleteMetas.size() == 1) {
                        CloudDiskUtils.showShortToastInThread(R.string.delete_file_already_update);
                    }
                }
            } else {//delete completely success
                // On server success, the returned value is the outcome of the local removal.
                deleted = doDelete(meta);
            }
            return deleted;
        }

        private boolean doDelete(TeamFileMeta meta) {
            // For directories, the rows of their contents are cleared in a separate task; with
            // AsyncTask's default serial executor it starts only after this DeleteTask ends, so
            // the value returned below covers only the directory's own row.
            if (meta.isDir()) {
                final String groupId = meta.getGroupId();
                final long dirId = meta.getFileId();
                new AsyncTask<Void, Long, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        mDataSource.deleteGroupFilesInDir(groupId, dirId);
                        return true;
                    }
                }.execute();
            }
            // Whatever deleteTeamFile returns decides whether the id is counted as deleted.
            return mDataSource.deleteTeamFile(meta);
        }
    }

}
