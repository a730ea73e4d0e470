/*
 * Manages team file downloads as a singleton, so that each group, file and version combination
 * downloads at most once at a time, and reports progress, success, failure and cancellation to
 * registered listeners. download checks the network and reserves a placeholder entry in
 * runningMap. It then fetches the file's metadata, saves it to the local database and requests a
 * ticket for the group, and only then calls startDownload, which swaps the placeholder for a
 * wrapper that holds the real task. The success and failure paths remove the key, so the same file
 * can be downloaded again later.
 */
package im.yixin.b.qiye.module.clouddisk;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.RequestManager;
import im.yixin.b.qiye.module.clouddisk.task.network.DownloadTeamFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetTicketTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetTicketReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetTicketTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.qiye.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 讨论组文件下载任务管理
 */
public class DownloadTeamFileTaskManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DownloadTeamFileTaskManager sTaskManager;

    /**
     * Downloads in progress, keyed by generateDownloadKey. download adds an entry, and
     * success, failure or cancel removes it.
     */
    private Map<String, TaskWrapper> runningMap;

    /**
     * Every callback walks this list in the order listeners were added. A listener registered
     * twice is notified twice, and unRegisterListener removes only one occurrence.
     */
    private LinkedList<DownloadTeamFileListener> downloadListenerList;

    /**
     * 下载状态监听器
     * 
     */
    public interface DownloadTeamFileListener {
        /**
         * 下载中回调方法, 进行
         * 
         * @param fileId 文件id
         * @param version 文件版本
         * @param progress 百分比进度
         */
        public void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress);

        /**
         * 下载失败回调方法
         * 
         * @param fileId 文件id
         * @param version 文件版本
         * @param e 异常信息
         */
        public void onDownloadTeamFileFailed(long fileId, int version, Exception e);

        /**
         * 下载成功回调方法
         * 
         * @param fileId 文件id
         * @param version 文件版本
         */
        public void onDownloadTeamFileSucceed(long fileId, int version);
        
        /**
         * 取消下载
         * @param fileId
         * @param version
         */

        public void onDownloadTeamFileCancelled(long fileId, int version);
    }

    /**
     * Checks once without locking and again under the class lock, so concurrent first calls create
     * only one instance.
     */
    public static DownloadTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (DownloadTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new DownloadTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    private DownloadTeamFileTaskManager() {
        runningMap = new HashMap<String, TaskWrapper>();
        downloadListenerList = new LinkedList<DownloadTeamFileListener>();
        sTaskManager = this;
    }

    /**
     * A null listener is ignored.
     */
    public void registerListener(DownloadTeamFileListener downloadListener) {
        if (downloadListener != null) {
            this.downloadListenerList.add(downloadListener);
        }
    }

    public void unRegisterListener(DownloadTeamFileListener downloadListener) {
        if (downloadListener != null) {
            this.downloadListenerList.remove(downloadListener);
        }
    }

    /**
     * Returns quietly after a toast when the network is down. A call for a key that is already in
     * runningMap is ignored, so repeated taps start no second download.
     */
    public synchronized void download(final TeamFileMeta meta) throws ServerException {

        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            ToastUtil.showToast(UserSession.getContext(), R.string.net_broken);
            return;
        }

        // For example, group 12, file 345 and version 2 give the key "12_345_2". A new version of
        // the same file gets its own key.
        final String key = generateDownloadKey(meta);
        if (runningMap.containsKey(key)) {
            return;
        }
        // The placeholder has no task and progress 0. It makes isDownloading true during the
        // metadata and ticket steps, and the ticket step compares against it by identity.
        final TaskWrapper pending = new TaskWrapper();
        runningMap.put(key, pending);

        GetFileReqInfo reqInfo = new GetFileReqInfo();
        reqInfo.setFileId(meta.getFileId());
        reqInfo.setGroupId(meta.getGroupId());
        reqInfo.setVersion(meta.getVersion());

        GetFileTrans fileTrans = new GetFileTrans(reqInfo);
        new GetFileTask(fileTrans, true) {
            @Override
            protected void onFailed(int error) {
                // Every error in this step reaches listeners.
                L.e(this, "get file info failed before downloading.");

                // 通知所有监听者下载失败
                Iterator<DownloadTeamFileListener> iterator = downloadListenerList.iterator();
                while (iterator.hasNext()) {
                    DownloadTeamFileListener listener = iterator.next();
                    listener.onDownloadTeamFileFailed(meta.getFileId(), meta.getVersion(), this.getException());
                }

                // 从运行列表中删除这个文件
                runningMap.remove(key);
            }

            @Override
            protected void onSucceed(FileMetaResInfo info) {
                if (info != null) {
                    // The server's metadata is stored in the database, but the download below
                    // still uses the meta passed in, not this refreshed copy.
                    TeamFileMeta fileMeta = TeamFileMeta.fromResInfo(info);
                    CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
                    dataSource.insertOrUpdateTeamFileMeta(fileMeta);

                    GetTicketReqInfo reqInfo = new GetTicketReqInfo();
                    reqInfo.setTid(meta.getGroupId());
                    GetTicketTrans trans = new GetTicketTrans(reqInfo);
                    new GetTicketTask(trans, true) {
                        @Override
                        protected void onSucceed(GetTicketResInfo resInfo) {
                            // If cancel removed the key, or a later download put a new placeholder
                            // there, this stale chain stops here without notifying anyone.
                            if (runningMap.get(key) != pending) {
                                return;
                            }
                            if (resInfo != null) {
                                // The current account and the group ticket are handed to the
                                // download task.
                                String accid = UserSession.getAccount();
                                String ticket = resInfo.getTicket();
                                try {
                                    startDownload(meta, accid, ticket);
                                } catch (ServerException e) {
                                    e.printStackTrace();
                                    // On this path the key is removed before listeners are told,
                                    // while the other failure paths notify first and remove
                                    // afterwards.
                                    runningMap.remove(key);
                                    Iterator<DownloadTeamFileListener> iterator = downloadListenerList.iterator();
                                    while (iterator.hasNext()) {
                                        iterator.next().onDownloadTeamFileFailed(meta.getFileId(), meta.getVersion(), e);
                                    }
                                }
                            } else {
                                // With an empty ticket response, the key is freed but no listener
                                // receives a failure callback.
                                runningMap.remove(key);
                            }
                        }

                        @Override
                        protected void onFailed(int error) {
                            super.onFailed(error);
                            L.e(this, "get ticket failed before downloading.");

                            // 通知所有监听者下载失败
                            Iterator<DownloadTeamFileListener> iterator = downloadListenerList.iterator();
                            while (iterator.hasNext()) {
                                DownloadTeamFileListener listener = iterator.next();
                                listener.onDownloadTeamFileFailed(meta.getFileId(), meta.getVersion(), this
                                        .getException());
                            }

                            // 从运行列表中删除这个文件
                            runningMap.remove(key);
                        }
                    }.execute();
                } else {
                    // With an empty metadata response, the key is freed without any listener
                    // callback.
                    runningMap.remove(key);
                }
            }
        }.execute();
    }

    /**
     * Builds the real download task and registers it under the same key, so that cancel can stop
     * it through RequestManager. The task's callbacks update the stored progress and fan out to
     * listeners.
     */
    private void startDownload(final TeamFileMeta meta, String accid, String ticket) throws ServerException {
        final String key = generateDownloadKey(meta);
        DownloadTeamFileTask task = new DownloadTeamFileTask(meta, accid, ticket) {
            @Override
            protected void onProgressUpdate(int value) {
                super.onProgressUpdate(value);

                // 文件下载中
                if (runningMap.containsKey(key)) {
                    TaskWrapper taskWrapper = runningMap.get(key);
                    taskWrapper.progress = value;
                }

                Iterator<DownloadTeamFileListener> iterator = downloadListenerList.iterator();
                while (iterator.hasNext()) {
                    DownloadTeamFileListener listener = iterator.next();
                    listener.onDownloadTeamFileProgressUpdate(meta.getFileId(), meta.getVersion(), value);
                }
            }

            @Override
            protected void onSucceed(final File downloadedFile) {
                super.onSucceed(downloadedFile);

                // 下载完成
                Iterator<DownloadTeamFileListener> iterator = downloadListenerList.iterator();
                while (iterator.hasNext()) {
                    DownloadTeamFileListener listener = iterator.next();
                    listener.onDownloadTeamFileSucceed(meta.getFileId(), meta.getVersion());
                }

                // The key is removed after the listeners run, so isDownloading still reports true
                // inside onDownloadTeamFileSucceed.
                runningMap.remove(key);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);

                // 下载失败
                Iterator<DownloadTeamFileListener> iterator = downloadListenerList.iterator();
                while (iterator.hasNext()) {
                    DownloadTeamFileListener listener = iterator.next();
                    listener.onDownloadTeamFileFailed(meta.getFileId(), meta.getVersion(), e);
                }

                // 将其从图中删除
                runningMap.remove(key);
            }
        };

        // This wrapper replaces the placeholder from download, and its progress starts again at 0.
        final TaskWrapper wrapper = new TaskWrapper();
        wrapper.task = task;
        runningMap.put(key, wrapper);

        // 异步开启下载任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                wrapper.task.execute();
            }
        }).start();
    }

    /**
     * A placeholder has no task to stop, so only its key is dropped, and the pending ticket step
     * then sees the mismatch and stops. Listeners get the cancelled callback even when nothing was
     * running for this key.
     */
    public synchronized void cancel(TeamFileMeta meta) {
        String key = generateDownloadKey(meta);
        TaskWrapper wrapper = runningMap.get(key);
        if (wrapper != null && wrapper.task != null) {
            RequestManager.getInstance().stopTask(wrapper.task);
        }
        runningMap.remove(key);

        for (DownloadTeamFileListener downloadListener : downloadListenerList) {
            downloadListener.onDownloadTeamFileCancelled(meta.getFileId(), meta.getVersion());
        }
    }

    private String generateDownloadKey(TeamFileMeta meta) {
        return meta.getGroupId() + "_" + meta.getFileId() + "_" + meta.getVersion();
    }

    /**
     * Returns true from the moment download reserves the key, through the metadata and ticket
     * steps, until the download ends or is cancelled.
     */
    public boolean isDownloading(TeamFileMeta meta) {
        return runningMap.containsKey(generateDownloadKey(meta));
    }

    /**
     * Returns 0 both for unknown keys and for downloads still in the placeholder phase.
     */
    public int getDownloadedProgress(TeamFileMeta meta) {
        String key = generateDownloadKey(meta);
        TaskWrapper wrapper = runningMap.get(key);
        if (wrapper != null) {
            return wrapper.progress;
        }
        return 0;
    }

    /**
     * task stays null while only the metadata and ticket requests are running. progress holds the
     * last value the task reported.
     */
    private class TaskWrapper {
        DownloadTeamFileTask task;

        int progress = 0;
    }
}
