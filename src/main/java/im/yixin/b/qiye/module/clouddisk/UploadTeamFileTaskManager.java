/*
 * Queues uploads of team cloud-disk files and tracks each one until the server has created a file
 * record for it. upload() checks the network, reserves each meta in the shared op pool and in
 * runningMap under a group_file_version key, then calls execute() on every newly queued task from
 * one background thread. Each UploadFileTask does one of two things: it starts a fresh transfer
 * (start-upload request, ticket, full upload), or, when the meta already carries a transmit id, it
 * asks the server for the uploaded range and resumes from there. Both paths end by creating the
 * file meta and copying the local file to the created meta's path. The callbacks built in
 * createUploadTask store progress in runningMap, notify registered listeners, and release the key
 * and the pool reference on success, failure or cancel.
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
import im.yixin.b.qiye.module.clouddisk.exceptions.TempFileNotExistExeption;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.IManageableTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetTicketTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetUploadedFileRangeTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.StartUploadFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetTicketReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetUploadedFileRangeReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.StartUploadFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetUploadedFileRangeResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.StartUploadFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetTicketTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetUploadedFileRangeTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.StartUploadFileTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.UploadListener;
import im.yixin.b.qiye.module.clouddisk.task.network.UploadTeamFileRangeTask;
import im.yixin.b.qiye.module.clouddisk.task.network.UploadTeamFileTask;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UploadTeamFileTaskManager {
    private static final String TAG = "UploadTeamFileTaskManager";

    /**
     * 批量上传时传给UploadTeamFileTask的batchId
     */
    private long mBatchId;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile UploadTeamFileTaskManager sTaskManager;

    /**
     * Maps an upload key to its task. An entry exists from upload() until that task's success,
     * failure or cancel callback removes it. isUploading and getUploadProgress read it without
     * taking the manager's lock.
     */
    private Map<String, TaskWrapper> runningMap;
    private CDiskDataSource mDataSource;
    /**
     * Shared reference pool. A false from addRef means the same file is already being operated on
     * elsewhere, and upload() then rolls back.
     */
    private TeamFileOpPool mPool;

    /**
     * Pairs a task with the last cumulative byte count delivered to its onProgressUpdate, which
     * getUploadProgress returns.
     */
    private class TaskWrapper {
        UploadFileTask task;
        long progress;
    }

    /**
     * Lazily creates the single manager. The second null check inside the lock stops two racing
     * callers from each building one.
     */
    public static UploadTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (UploadTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new UploadTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    private UploadTeamFileTaskManager() {
        runningMap = new HashMap<>();
        uploadListenerList = new LinkedList<>();
        // Fixed once per manager instance, so every task built with isBatch true shares the same
        // batch id.
        mBatchId = System.currentTimeMillis();
        mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        mPool = new TeamFileOpPool();
        sTaskManager = this;
    }

    /**
     * Callbacks iterate this list in registration order. A listener registered twice gets each
     * event twice, and unRegisterListener drops only its first occurrence.
     */
    private LinkedList<UploadTeamFileListener> uploadListenerList;

    public void registerListener(UploadTeamFileListener listener) {
        if (listener != null) {
            uploadListenerList.add(listener);
        }
    }

    public void unRegisterListener(UploadTeamFileListener listener) {
        if (listener != null) {
            uploadListenerList.remove(listener);
        }
    }

    /**
     * Synchronized, so concurrent calls cannot both queue the same key. With no network it shows a
     * toast and queues nothing. A null or empty list does nothing, and metas whose key is already
     * in runningMap are skipped silently.
     */
    public synchronized void upload(List<TeamFileMeta> uploadMetas) throws Exception {
        if(!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            ToastUtil.showToast(UserSession.getContext(), R.string.net_broken);
            return;
        }

        if(uploadMetas != null && uploadMetas.size() > 0) {
            final LinkedList<TaskWrapper> taskList = new LinkedList<>();
            for (final TeamFileMeta uploadMeta : uploadMetas) {
                final String key = generateUploadKey(uploadMeta);
                if (!runningMap.containsKey(key)) {
                    TaskWrapper taskWrapper = new TaskWrapper();
                    taskWrapper.task = createUploadTask(uploadMeta, key , false);
                    runningMap.put(key, taskWrapper);
                    // The reference is taken only after the wrapper is placed in runningMap, so
                    // the rollback below must undo both.
                    if (mPool.addRef(uploadMeta)) {
                        taskList.add(taskWrapper);
                    } else {
                        /*当前文件已经在其他地方被操作了*/
                        mPool.removeRef(uploadMeta); //会将前面增加的ref删除
                        runningMap.remove(key);
                        // Undoes every meta queued earlier in this same call. None of them has
                        // started yet, because the thread is only launched after the loop, so the
                        // whole batch is abandoned. The conflicting file's local record is deleted
                        // and a ServerException with ERROR_FILE_ENTRY_NOT_EXIST is thrown to the
                        // caller.
                        for (TaskWrapper queued : taskList) {
                            runningMap.remove(generateUploadKey(queued.task.uploadMeta));
                            mPool.removeRef(queued.task.uploadMeta);
                        }
                        mDataSource.deleteTeamFile(uploadMeta);

                        final ServerException exception = new ServerException();
                        exception.setError(CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST);
                        throw exception;
                    }
                }
            }

            // Tasks are executed one after another in input order from a single new thread, not
            // from the caller's thread.
            if (taskList.size() > 0) {
                new Thread(){
                    @Override
                    public void run() {
                        for(final TaskWrapper taskWrapper : taskList){
                            taskWrapper.task.execute();
                        }

                    }
                }.start();
            }
        }
    }

    /**
     * Builds a task whose callbacks close over this meta and key, so each callback updates and
     * removes exactly its own runningMap entry and pool reference.
     */
    private UploadFileTask createUploadTask(final TeamFileMeta meta, final String key, final boolean isBatch) {
        return new UploadFileTask(meta, isBatch) {
            @Override
            protected void onProgressUpdate(Long... values) {
                // The entry may already be gone, for example after a completion callback for the
                // same key, so progress is stored only while it is present.
                if (runningMap.containsKey(key)) {
                    runningMap.get(key).progress = values[0];
                }

                for (UploadTeamFileListener listener : uploadListenerList) {
                    listener.onUploadTeamFileProgressUpdate(meta.getFileId(), meta.getVersion(), values[0]);
                }
            }

            @Override
            protected void onSucceed(Boolean aBoolean) {
                super.onSucceed(aBoolean);
                for (UploadTeamFileListener listener : uploadListenerList) {
                    listener.onUploadTeamFileSucceed(meta.getFileId(), meta.getVersion());
                }
                // Listeners are told first and the entry is removed afterwards, so a listener that
                // calls isUploading during the callback still sees true.
                runningMap.remove(key);
                mPool.removeRef(meta);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                if (e != null) {
                    e.printStackTrace();
                }
                // A TaskCancelException is reported through onUploadTeamFileCancelled. Any other
                // exception, possibly null, goes to onUploadTeamFileFailed. Both branches then
                // release the key and the pool reference.
                if (e instanceof TaskCancelException){
                    for (UploadTeamFileListener listener : uploadListenerList) {
                        listener.onUploadTeamFileCancelled(meta.getFileId(), meta.getVersion());
                    }
                } else {
                    for (UploadTeamFileListener listener : uploadListenerList) {
                        listener.onUploadTeamFileFailed(meta.getFileId(), meta.getVersion(), e);
                    }
                }
                runningMap.remove(key);
                mPool.removeRef(meta);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                for (UploadTeamFileListener listener : uploadListenerList) {
                    listener.onUploadTeamFileCancelled(meta.getFileId(), meta.getVersion());
                }
                runningMap.remove(key);
                mPool.removeRef(meta);
            }
        };
    }

    /**
     * Does nothing when no task is running for this meta's key.
     */
    public synchronized void cancel(TeamFileMeta uploadMeta) {
        String key = generateUploadKey(uploadMeta);
        TaskWrapper taskWrapper = runningMap.get(key);
        if (taskWrapper != null) {
            taskWrapper.task.cancel();
        }
    }

    /**
     * Cancels every task currently registered. Entries are removed later by each task's own cancel
     * callback.
     */
    public synchronized void cancelAll() {
        for (String key : runningMap.keySet()) {
            TaskWrapper taskWrapper = runningMap.get(key);
            if (taskWrapper != null) {
                taskWrapper.task.cancel();
            }
        }
    }

    /**
     * Joins group id, file id and version with underscores. For example, group 12, file 345,
     * version 2 gives "12_345_2", so two versions of one file can upload side by side.
     */
    private String generateUploadKey(TeamFileMeta uploadMeta) {
        return  uploadMeta.getGroupId() + "_" +uploadMeta.getFileId() + "_" + uploadMeta.getVersion();
    }

    /**
     * 判断一个文件是否正在上传
     */
    public boolean isUploading(TeamFileMeta uploadMeta) {
        String key = generateUploadKey(uploadMeta);

        return runningMap.containsKey(key);
    }

    /**
     * Returns 0 both before a task reports progress and once it has finished, because finishing
     * removes the entry.
     */
    public long getUploadProgress(TeamFileMeta uploadMeta) {
        String key = generateUploadKey(uploadMeta);
        TaskWrapper taskWrapper = runningMap.get(key);

        if (taskWrapper != null) {
            return taskWrapper.progress;
        }

        return 0;
    }

    /**
     * Runs the whole upload sequence in doInBackground. The execute() parameters are ignored, and
     * the meta comes from the constructor.
     */
    private class UploadFileTask extends AsyncTask<TeamFileMeta, Long, Boolean> {
        private TeamFileMeta uploadMeta;
        /**
         * Holds the sub-request in flight, so cancel() can stop it. It is cleared after each
         * synchronous step.
         */
        private IManageableTask currentTask;
        /**
         * Running total built by publishProgress. Each reported size is added to it, not used as
         * an absolute position.
         */
        private long uploadedSize = 0;
        boolean isBatch = false;
        private Exception exception = null;
        /**
         * Becomes false only when doInBackground catches an exception. A step that returns false
         * without throwing leaves it true.
         */
        private boolean succeed = true;

        public UploadFileTask(TeamFileMeta uploadMeta, boolean isBatch) {
            this.uploadMeta = uploadMeta;
            this.isBatch = isBatch;
        }

        @Override
        protected Boolean doInBackground(TeamFileMeta... params) {
            try {
                // Overwrite is always false from here, so the create-meta request never asks to
                // overwrite.
                return pushFile(uploadMeta, false);
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
                succeed = false;
            }

            return false;
        }

        /**
         * An empty transmit id means no server-side transfer exists yet, so the upload starts from
         * scratch. Otherwise the code tries to resume it.
         */
        public boolean pushFile(TeamFileMeta uploadMeta, boolean needOverwrite) throws Exception {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            /*没有transmitId时重新上传，否则续传*/
            if (TextUtils.isEmpty(uploadMeta.getTransmitId())) {
                return uploadFile(uploadMeta, needOverwrite);
            } else {
                return continueUploadFile(uploadMeta, needOverwrite);
            }
        }

        /**
         * Three synchronous requests in a fixed order: start-upload returns a transmit id, then a
         * ticket is fetched, then the whole file is sent. Only when all three succeed does it go
         * on to create the file meta. Each failure records its exception and returns false.
         */
        private boolean uploadFile(TeamFileMeta uploadMeta, boolean needOverwrite) throws Exception {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            L.d(this, "StartUploadFileTask start, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId());
            StartUploadFileReqInfo startUploadFileReqInfo = new StartUploadFileReqInfo();
            startUploadFileReqInfo.setGroupId(uploadMeta.getGroupId());
            startUploadFileReqInfo.setFileSize(uploadMeta.getSize());
            StartUploadFileTrans trans = new StartUploadFileTrans(startUploadFileReqInfo);
            StartUploadFileTask startUploadFileTask = new StartUploadFileTask(trans, false);
            currentTask = startUploadFileTask;
            StartUploadFileResInfo resInfo = startUploadFileTask.syncExecute();
            currentTask = null;
            if (startUploadFileTask.isSucceed() && resInfo != null) {
                String transmitId = resInfo.getTransmitId();
                L.d(this, "StartUploadFileTask done, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + transmitId);
                if (isCancelled()) {
                    throw new TaskCancelException();
                }

                // Saved to the database right away, so the stored record keeps the transmit id
                // even if a later step fails. A meta that carries it takes the resume path in
                // pushFile.
                uploadMeta.setTransmitId(transmitId);
                mDataSource.insertOrUpdateTeamFileMeta(uploadMeta);
                //获取上传的令牌
                GetTicketReqInfo getTicketReqInfo = new GetTicketReqInfo();
                getTicketReqInfo.setTid(uploadMeta.getGroupId());
                GetTicketTrans getTicketTrans = new GetTicketTrans(getTicketReqInfo);
                GetTicketTask ticketTask = new GetTicketTask(getTicketTrans, false);
                currentTask = ticketTask;
                GetTicketResInfo ticketResInfo = ticketTask.syncExecute();

                currentTask =null;
                if (ticketTask.isSucceed() && ticketResInfo != null) {
                    // the upload names the user (x_userId) by account, as the download does
                    String account = UserSession.getAccount();
                    String ticket = ticketResInfo.getTicket();

                    // Forwards the transfer's reported sizes into this task's accumulating
                    // publishProgress.
                    UploadListener listener = new UploadListener() {
                        @Override
                        public void onUploaded(long size) {
                            publishProgress(size);
                        }
                    };
                    UploadTeamFileTask uploadTask = null;
                    L.d(this, "UploadTeamFileTask start, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + transmitId);
                    // Only batch tasks receive the manager's shared mBatchId. Tasks created by
                    // upload() are built with isBatch false.
                    if ( isBatch) {
                        /*如果是批量任务，传递mBatchId值*/
                        uploadTask = new UploadTeamFileTask(uploadMeta, account,
                                ticket, mBatchId, listener);
                    }  else {
                        uploadTask = new UploadTeamFileTask(uploadMeta, account,
                                ticket, listener);
                    }

                    currentTask = uploadTask;
                    uploadTask.syncExecute();
                    currentTask = null;
                    if (uploadTask.isSucceed()) {
                        L.d(this, "UploadTeamFileTask done, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + transmitId);
                        if (isCancelled()) {
                            throw new TaskCancelException();
                        }

                        // The bytes are on the server, but the file exists in the team folder only
                        // after its meta is created.
                        return uploadFileMeta(uploadMeta, needOverwrite);

                    } else {
                        exception = uploadTask.getException();
                        return false;
                    }

                } else {
                    // A ticket failure is turned into a ServerException carrying the request's
                    // response code and message.
                    final ServerException errorInfo = new ServerException();
                    errorInfo.setError(getTicketTrans.getResCode());
                    errorInfo.setMessage(getTicketTrans.getResMsg());
                    exception = errorInfo;
                    return false;
                }
            } else{
                exception = startUploadFileTask.getException();
                return false;
            }
        }

        /**
         * Asks the server how much of the transfer it holds, then takes one of three paths: the
         * file is complete, the rest must be sent, or the upload restarts from zero.
         */
        private boolean continueUploadFile(TeamFileMeta uploadMeta, boolean needOverwrite) throws Exception {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            // Default used when the range query fails. "0-0" parses to start 0, which falls
            // through to a full restart through uploadFile.
            String range = "0-0";
            L.d(this, "GetUploadedFileRange start, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + uploadMeta.getTransmitId());
            GetUploadedFileRangeReqInfo getUploadedFileRangeReqInfo = new GetUploadedFileRangeReqInfo();
            getUploadedFileRangeReqInfo.setGroupId(uploadMeta.getGroupId());
            getUploadedFileRangeReqInfo.setTransmitId(uploadMeta.getTransmitId());
            GetUploadedFileRangeTrans trans = new GetUploadedFileRangeTrans(getUploadedFileRangeReqInfo);
            GetUploadedFileRangeTask getUploadedFileRangeTask = new GetUploadedFileRangeTask(trans, false);
            currentTask = getUploadedFileRangeTask;
            GetUploadedFileRangeResInfo resInfo = getUploadedFileRangeTask.syncExecute();
            if (getUploadedFileRangeTask.isSucceed()) {
                range = String.valueOf(resInfo.getRange());
                L.d(this, "GetUploadedFileRange succeed, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + uploadMeta.getTransmitId());
            } else {
                L.d(this, "GetUploadedFileRange failed, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + uploadMeta.getTransmitId());
                //如果获取失败，则继续使用startFile重传
            }
            currentTask =  null;
            // For example, a range of "0-499" splits into ["0","499"], so start becomes 499. A
            // range without a dash leaves start at 0.
            String[] parts = range.split("-");
            long start = 0;
            if (parts.length > 1) {
                //当前已经上传的字节数
                start = Long.valueOf(parts[1]);
            }

            if (start > 0) {
                File file = new File(uploadMeta.getAbsolutePath());
                //end为上传字节所在的（即最后一个字节所在的索引） = 要传的文件字节总数 - 1
                if (start == file.length() - 1) {
                    publishProgress(file.length());
                    return uploadFileMeta(uploadMeta, needOverwrite);
                } else {
                    //获取上传的令牌
                    GetTicketReqInfo getTicketReqInfo = new GetTicketReqInfo();
                    getTicketReqInfo.setTid(uploadMeta.getGroupId());
                    GetTicketTrans getTicketTrans = new GetTicketTrans(getTicketReqInfo);
                    GetTicketTask ticketTask = new GetTicketTask(getTicketTrans, false);
                    currentTask = ticketTask;
                    GetTicketResInfo ticketResInfo = ticketTask.syncExecute();
                    currentTask  = null;
                    if (ticketTask.isSucceed() && ticketResInfo != null) {
                        String ticket = ticketResInfo.getTicket();
                        // Seeds the running total with start before the range transfer adds its
                        // own reported sizes. For example, with range "0-499", later sizes add to
                        // 499.
                        publishProgress(start);
                        if (isCancelled()) {
                            throw new TaskCancelException();
                        }

                        L.d(this, "UploadTeamFileRange start, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + uploadMeta.getTransmitId());
                        UploadTeamFileRangeTask uploadTeamFileRangeTask = new UploadTeamFileRangeTask(uploadMeta,
                                UserSession.getAccount(), ticket, new UploadListener() {
                            @Override
                            public void onUploaded(long size) {
                                publishProgress(size);
                            }
                        }, start);
                        currentTask = uploadTeamFileRangeTask;
                        uploadTeamFileRangeTask.syncExecute();
                        currentTask = null;
                        if (uploadTeamFileRangeTask.isSucceed()) {
                            L.d(this, "UploadTeamFileRange done, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId() + " transmitId:" + uploadMeta.getTransmitId());
                            if (isCancelled()) {
                                throw new TaskCancelException();
                            }

                            return uploadFileMeta(uploadMeta, needOverwrite);
                        } else {
                            //如果还传失败，要通知UI,文件传输出错
                            exception = uploadTeamFileRangeTask.getException();
                            return false;
                        }
                    } else {
                        final ServerException error = new ServerException();
                        error.setError(getTicketTrans.getResCode());
                        error.setMessage(getTicketTrans.getResMsg());
                        exception = error;
                        return false;
                    }
                }

            } else {
                // When nothing usable was uploaded, it starts over, and uploadFile obtains and
                // saves a new transmit id.
                return uploadFile(uploadMeta, needOverwrite);
            }
        }

        /**
         * Creates the server file entry from the transmit id, parent, name and dir flag. On
         * success it converts the response into a TeamFileMeta marked not dirty, copies the local
         * file to that meta's path, and replaces the upload record with the created one in the
         * database.
         */
        private boolean uploadFileMeta(TeamFileMeta uploadMeta, boolean needOverwrite) throws Exception {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            L.d(this, "uploadFileMeta start, name:" + uploadMeta.getName() + " id:" + uploadMeta.getFileId());

            CreateFileMetaReqInfo createFileMetaReqInfo = new CreateFileMetaReqInfo();
            createFileMetaReqInfo.setGroupId(uploadMeta.getGroupId());
            createFileMetaReqInfo.setParentId(uploadMeta.getParentId());
            createFileMetaReqInfo.setTransmitId(uploadMeta.getTransmitId());
            createFileMetaReqInfo.setDir(uploadMeta.isDir());
            createFileMetaReqInfo.setName(uploadMeta.getName());
            createFileMetaReqInfo.setOverwrite(needOverwrite);
            CreateFileMetaTrans trans = new CreateFileMetaTrans(createFileMetaReqInfo);
            CreateFileMetaTask createFileMetaTask = new CreateFileMetaTask(trans, false);
            currentTask = createFileMetaTask;
            FileMetaResInfo createdInfo = createFileMetaTask.syncExecute();
            currentTask = null;
            if (createFileMetaTask.isSucceed() && createdInfo != null) {
                TeamFileMeta createdMeta = TeamFileMeta.fromResInfo(createdInfo);
                if(createdMeta != null) {
                    L.d(this, "uploadFileMeta done, name:" + createdMeta.getName() + " id:" + createdMeta.getFileId());
                    String destFilePath = uploadMeta.getAbsolutePath();
                    File destFile = new File(destFilePath);

                    createdMeta.setDirty(false);

                    // If the local source file is gone, the upload record is deleted and a
                    // TempFileNotExistExeption is thrown. doInBackground catches it, so the task
                    // ends as a failure.
                    if (!destFile.exists()) {
                        mDataSource.deleteTeamFile(uploadMeta);
                        throw new TempFileNotExistExeption("Coping temp file while uploading failed: temp file dose not exists.", uploadMeta.getName(), String.valueOf(uploadMeta.getFileId()));
                    }

                    try {
                        // A failed copy is only logged. The created meta is still stored, just
                        // without the downloaded flag set.
                        TeamFileUtil.copyFile(uploadMeta.getAbsolutePath(), createdMeta.getAbsolutePath());
                        createdMeta.setDownloaded(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        L.e(TAG, "copy temp file to target path failed., " + e.toString());
                    }

                    // The pending upload record is removed before the server-created meta is
                    // inserted.
                    mDataSource.deleteTeamFile(uploadMeta);

                    mDataSource.insertOrUpdateTeamFileMeta(createdMeta);
                }
            } else {
                exception = createFileMetaTask.getException();
            }

            // The result depends only on the request succeeding with a non-null response, not on
            // whether fromResInfo produced a meta.
            return createFileMetaTask.isSucceed() && createdInfo != null;
        }

        /**
         * Drops reports once the task is cancelled. Otherwise it adds len to the total and
         * publishes the new total. For example, reports of 512 and then 512 publish 512 and then
         * 1024.
         */
        private void publishProgress(long len) {
            if (isCancelled()) {
                return;
            }
            uploadedSize = uploadedSize + len;
            super.publishProgress(uploadedSize);
        }

        /**
         * Stops the in-flight sub-request first, then cancels the AsyncTask with interruption.
         * AsyncTask then calls onCancelled rather than onPostExecute.
         */
        public void cancel() {
            if (currentTask != null) {
                currentTask.stop();
            }
            cancel(true);
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (isCancelled()) {
                return;
            }

            if(!aBoolean) {
                onFailed(exception);
            } else {
                onSucceed(aBoolean);
            }
        }

        /**
         * Empty hooks, overridden by the anonymous subclass built in createUploadTask.
         */
        protected void onFailed(Exception e) {

        }

        protected void onSucceed(Boolean aBoolean) {

        }
    }

    /**
     * Callbacks identify the file by id and version. The progress callback receives the task's
     * cumulative uploaded byte count.
     */
    public interface UploadTeamFileListener {
        void onUploadTeamFileSucceed(long fileId, int version);
        void onUploadTeamFileCancelled(long fileId, int version);
        void onUploadTeamFileFailed(long fileId, int version, Exception exception);
        void onUploadTeamFileProgressUpdate(long fileId, int version, long uploadedSize);
    }
}
