/*
 * Downloads one email attachment with OkHttp into a temporary file beside its target path, then
 * renames that file into place. start enqueues the request, and the callback streams the body on
 * an OkHttp thread. Every state change goes through postState, which runs on the main looper and
 * calls the listener. On completion postState first records the local path in the attachment's
 * stored URL list. cancel sets a flag that the read loop checks and cancels the call, and start
 * does nothing while a download is running.
 */
package im.yixin.b.qiye.common.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AttachmentDownloadProcessor implements TaskController<EmailAttachment> {

    /**
     * Source of the attachment; start, release and postState all read it.
     */
    AttachmentRequest request;
    /**
     * Gets every posted state on the main thread; DownloadTasks.getOrCreate sets it to the owning
     * DownloadTask.
     */
    TaskListener listener;
    private Call call;
    long bytesDownloaded; // 下载的字节数
    /**
     * Last percentage reported; progress is posted only when the new value is more than 2 above
     * it.
     */
    int lastPercent;
    /**
     * Checked once per chunk in onResponse; once set, the loop closes both streams and returns
     * without posting any state.
     */
    boolean cancelled;
    /**
     * True from start until the failure callback or the end of onResponse; it is written on an
     * OkHttp thread.
     */
    boolean running;
    private Handler handler;

    public AttachmentDownloadProcessor(AttachmentRequest request) {
        this.request = request;
        // Bound to the main looper, so listener calls and the attachment URL update in postState
        // run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void start() {
        if (running) {
            return;
        }
        lastPercent = 0;
        bytesDownloaded = 0;
        running = true;
        postState(TaskState.TASK_START);
        final EmailAttachment attachment = this.request.attachment;
        Request.Builder builder = new Request.Builder();
        String cookie = attachment.getCookie();
        // A Cookie header is sent only for a non-empty cookie.
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", cookie);
        }

        final Request request = builder.url(attachment.getUrl()).build();
        call = OkHttpUtil.httpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                running = false;
                postState(TaskState.TASK_FAILED, e);
            }

            @Override
            public void onResponse(Response response) {
                byte[] buf = new byte[4096];
                int len;
                // The body is written to path + "_temp", so a partial file never sits at the final
                // path; the rename at the end moves it there.
                String path = attachment.getPath() + "_temp";

                InputStream input = null;
                FileOutputStream output = null;
                try {
                    // A non-2xx response posts TASK_FAILED with no exception argument; finally
                    // still clears running.
                    if (!response.isSuccessful()) {
                        closeIO(response.body());
                        postState(TaskState.TASK_FAILED);
                        return;
                    }
                    input = response.body().byteStream();
                    File file = new File(path);
                    output = new FileOutputStream(file);
                    while ((len = input.read(buf)) != -1) {
                        if (cancelled) {
                            closeIO(input);
                            closeIO(output);
                            return;
                        }

                        output.write(buf, 0, len);

                        bytesDownloaded += len;
                        int percent;
                        // A size of 0 reports 100 percent at once rather than dividing by zero.
                        if (attachment.getSize() == 0) {
                            percent = 100;
                        } else {
                            percent = (int) (bytesDownloaded * 100L / attachment.getSize());
                        }
                        // Example: with size 100000, a first 4096-byte read gives 4 percent, and 4
                        // - 0 > 2, so it posts and lastPercent becomes 4; the next post needs at
                        // least 7 percent.
                        if (percent - lastPercent > 2) {
                            lastPercent = percent;
                            postState(TaskState.TASK_RUNNING, bytesDownloaded, attachment.getSize());
                        }
                    }

                    output.flush();
                    closeIO(input);
                    closeIO(output);

                    if (file.renameTo(new File(attachment.getPath()))) {// 下载成功
                        postState(TaskState.TASK_COMPLETE);
                    } else {// 重命名失败，则视为下载失败
                        postState(TaskState.TASK_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeIO(input);
                    closeIO(output);
                    postState(TaskState.TASK_FAILED, e);
                } finally {
                    running = false;
                }
            }
        });
    }

    @Override
    public final void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    @Override
    public final void release() {
        if (running) {
            // Re-sends the latest progress only while running; after the download ends it does
            // nothing.
            postState(TaskState.TASK_RUNNING, bytesDownloaded, request.attachment.getSize());
        }
    }

    /**
     * args reach the listener unchanged: the IOException for failures that have one, or bytes done
     * and total size for TASK_RUNNING.
     */
    final void postState(final TaskState state, final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == TaskState.TASK_COMPLETE) {
                    EmailAttachment attachment = request.attachment;
                    String url = EmailTableHelper.getAttachUrl(attachment.getMid());
                    if (url != null) {// 把下载成功的本地路径，写到远端路径下面
                        String path = attachment.getPath();
                        // The path is added only if the stored value does not already contain it;
                        // for example, stored "/a/x" with path "/b/y" becomes "/a/x,/b/y".
                        if (!url.contains(path)) {
                            url += ("," + path);
                        }
                    } else {
                        url = attachment.getPath();
                    }
                    EmailTableHelper.updateAttachUrl(attachment.getMid(), url);
                }

                if (listener != null) {
                    listener.onEvent(state, args);
                }
            }
        });
    }

    // 关闭流，失败时只记录日志
    static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.logError("FileDownloadProcessor",
                        "filedownloadprocessor::closeIO::error::" + e.getMessage(), e);
            }
        }
    }
}
