/*
 * Singleton that downloads an Attachment's remote URL to its local path on a cached executor and
 * reports back through DownloadCallback. Tasks are tracked per URL in a map guarded by locking on
 * the map. A request for a URL whose task is still pending is wrapped so it waits for that task
 * before running. Each run writes through copyToFile's temporary file and removes its URL entry
 * when it ends.
 */
package im.yixin.b.qiye.common.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public final class Downloader {
    /**
     * Maps a remote URL to its most recent FutureTask; every access locks on this map.
     */
    Map<String, FutureTask> tasks;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final class SingletonHolder {
        public static final Downloader instance = new Downloader();
    }

    private Downloader() {
        tasks = new HashMap<>();
    }

    public final <T extends Attachment> FutureTask download(final T downloadModel, DownloadCallback<T> callback) {
        if (TextUtils.isEmpty(downloadModel.getRemoteUrl()) || TextUtils.isEmpty(downloadModel.getLocalUrl())) // 下载的url和本地缓存地址都不能为空
            throw new IllegalArgumentException("downloadModel is invalid");

        if (callback != null) {
            // onStart runs on the caller's thread before any work is queued; a model with an empty
            // URL throws first and gets no callback.
            callback.onStart(downloadModel);
        }

        final String url = downloadModel.getRemoteUrl();
        synchronized (tasks) {
            FutureTask task = tasks.get(url);
            // A finished task counts as absent, so a repeat request after completion starts a
            // fresh download.
            if (task == null || task.isDone()) { // 相同 url 的下载任务只允许有一个在执行
                task = new FutureTask(new DownloadRunnable(url, downloadModel, callback), downloadModel); // task 的异步执行
                ExecutorManager.getInstance().cachedExecutor.execute(task);
                tasks.put(url, task);
            } else {
                // a later request for the url runs once the running one has ended, with its own
                // local path and callback
                final FutureTask running = task;
                final FutureTask next = new FutureTask(new DownloadRunnable(url, downloadModel, callback), downloadModel);
                ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks this pooled thread until the earlier task ends; its failure
                            // is only printed, so next still runs.
                            running.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        next.run();
                    }
                });
                task = next;
                // The map and the caller now get the queued task, whose get() returns the model
                // once it has run.
                tasks.put(url, task);
            }
            return task;
        }

    }

    /**
     * Copies into targetUri + ".tmp" with a 32 KB buffer, then renames to the target; for example,
     * "/d/a.jpg" is written as "/d/a.jpg.tmp". A failed copy or rename deletes the temporary file
     * and returns false, and copy exceptions still propagate after that cleanup.
     */
    static boolean copyToFile(String targetUri, InputStream is, IoUtils.CopyListener listener) throws IOException {
        File targetFile = new File(targetUri);
        File tmpFile = new File(targetFile.getAbsolutePath() + ".tmp");
        boolean downloadSucceeded = false;
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), 32 * 1024);
            try {
                downloadSucceeded = IoUtils.copyStream(is, os, listener, 32 * 1024);
            } finally {
                IoUtils.closeSilently(os);
            }
        } finally {
            if (downloadSucceeded && !tmpFile.renameTo(targetFile)) {
                downloadSucceeded = false;
            }
            if (!downloadSucceeded) {
                tmpFile.delete();
            }
        }
        return downloadSucceeded;
    }

    /**
     * Does one blocking GET for the URL and maps the outcome to onSuccess or onFailed, both posted
     * to the main thread.
     */
    private final class DownloadRunnable<T extends Attachment> implements Runnable {
        private final String url;
        final T model;// 下载的model
        final DownloadCallback<T> callback;

        public DownloadRunnable(final String url, T model, DownloadCallback<T> callback) {
            this.url = url;
            this.model = model;
            this.callback = callback;
        }

        @Override
        public void run() {
            Request request = new Request.Builder().url(url).build();
            Call call = OkHttpUtil.httpClient.newCall(request);
            Response response = null;
            boolean created = false;
            try {
                response = call.execute();
                // A non-2xx status becomes an IOException, so the catch handles it like any other
                // failure.
                if (!response.isSuccessful()) {
                    throw new IOException("http code " + response.code());
                }
                File file = new File(model.getLocalUrl());
                if (!file.exists()) {
                    // created records whether this run made the file, so the catch deletes only a
                    // file it created.
                    created = file.createNewFile();
                }
                boolean res = copyToFile(model.getLocalUrl(), response.body().byteStream(), new IoUtils.CopyListener() {
                    @Override
                    public boolean onBytesCopied(int current, final int total) {
                        // Returning true keeps copying; progress values are not used.
                        return true;
                    }
                });
                if (res) {
                    // 下载成功
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(model);
                            }
                        });
                    }


                } else {
                    throw new IOException("download failed");
                }
            } catch (final Exception e) {
                e.printStackTrace();
                if (created) {
                    new File(model.getLocalUrl()).delete();
                }
                final String message = e.getMessage();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(message);
                        }
                    });
                }
            } finally {
                if (response != null) {
                    IoUtils.closeSilently(response.body());
                }
                // The URL entry is removed in every outcome, so the next request for it starts a
                // new task.
                synchronized (tasks) {
                    tasks.remove(url);
                }
            }
        }
    }

}
