/*
 * Downloads one url into the image cache file and reports back by posting runnables to the
 * manager's main-looper handler. Before the request and again after each read of up to 2048 bytes,
 * it checks the task's cancel flag. A cancel removes the task and the message uuid from the
 * manager and discards the partial file. Otherwise it posts a ProgressRunnable for each chunk. It
 * then posts a CompleteRunnable on success, or a FailureRunnable when there is no cache file or an
 * IOException occurs. The success, cancel and failure exits all remove the uuid from
 * downloadingUuids.
 */
package im.yixin.qiye.module.session.helper;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.model.core.ImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DownloadRunnable implements Runnable {

    final FileDownloadManager manager;
    final FileDownloadManager.DownloadTask task;
    final String url;

    public DownloadRunnable(FileDownloadManager manager, FileDownloadManager.DownloadTask task, String url) {
        this.manager = manager;
        this.task = task;
        this.url = url;
    }

    @Override
    public final void run() {
        // 删除任务
        if (task.cancelled.get()) { // 任务删除
            task.downloading.set(false);
            manager.downloadTasks.remove(url);

            File file = ImageHelper.getCacheFile(url);
            if (file != null) {
                file.deleteOnExit();
            }
            // task.message is dereferenced here and on every later exit, so a task that reaches
            // this runnable must carry a message.
            manager.downloadingUuids.remove(task.message.getUuid());
            return;
        }
        // 正常执行逻辑
        task.downloading.set(true);
        File file = ImageHelper.getCacheFile(url);
        // Without a cache file there is nowhere to write. The failure is reported with a
        // FileNotFoundException, and no request is made.
        if (file == null) {
            manager.downloadingUuids.remove(task.message.getUuid());
            manager.mainHandler.post(new FailureRunnable(manager, url, task, new FileNotFoundException()));
            return;
        }
        Request request = new Request.Builder().url(url).build();

        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        try {
            Response response = OkHttpUtil.httpClient.newCall(request).execute();
            is = response.body().byteStream();
            // A non-2xx status takes the same IOException path as a network error, so listeners
            // see a single onFailure.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }
            long contentLength = response.body().contentLength();
            fos = new FileOutputStream(file);
            long sumLen = 0;

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sumLen += len;
                // contentLength is -1 when the server gives no length, and progress then stays
                // unchanged. Example: 512000 of 1024000 bytes gives (int)(0.5 * 100) = 50.
                if (contentLength > 0) {
                    task.progress = (int) (sumLen / (float) contentLength * 100);
                }
                // 删除任务
                if (task.cancelled.get()) { // 任务删除
                    task.downloading.set(false);
                    manager.downloadTasks.remove(url);

                    File cacheFile = ImageHelper.getCacheFile(url);
                    if (cacheFile != null) {
                        cacheFile.delete();
                    }
                    manager.downloadingUuids.remove(task.message.getUuid());
                    return;
                }

                // Posts one update per chunk. ProgressRunnable checks the cancel flag again when
                // it runs, because a cancel can arrive after the post.
                manager.mainHandler.post(new ProgressRunnable(manager, task, url, sumLen, contentLength));
            }
            fos.flush();
            manager.downloadingUuids.remove(task.message.getUuid());
            // The uuid is removed before completion is posted, so the message no longer counts as
            // downloading by the time listeners run.
            manager.mainHandler.post(new CompleteRunnable(manager, url, task));
        } catch (IOException e) {
            e.printStackTrace();
            manager.downloadingUuids.remove(task.message.getUuid());
            manager.mainHandler.post(new FailureRunnable(manager, url, task, e));
        } finally {
            // Each close has its own try, so a failure closing the input stream still lets the
            // output stream close.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }
}
