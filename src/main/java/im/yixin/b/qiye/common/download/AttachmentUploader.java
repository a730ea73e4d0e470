/*
 * Uploads an email attachment's local file as one asynchronous HTTP POST and reports the outcome
 * to a TaskListener on the main thread. start() builds the request from the wrapped AttachmentTask
 * and OkHttp runs it in the background. Each result goes through dispatch(), which posts an
 * EventRunnable to a main-looper Handler. Failure events carry a code string: "3" for a network
 * error, "2" for a non-200 status, and "1" plus the raw body for a reply that is not an S_OK JSON
 * object. A failure while reading the body sends no code.
 */
package im.yixin.b.qiye.common.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

/**
 * 上传任务
 */
public final class AttachmentUploader implements TaskController<EmailAttachment> {
    /**
     * Bound to the main looper at construction, so listener callbacks run on the main thread
     * whichever thread built the uploader.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AttachmentTask task;
    private Call call;

    private boolean started;

    /**
     * Read when each event runs, not when it is posted; a null listener drops the event.
     */
    TaskListener listener;

    public AttachmentUploader(AttachmentTask task) {
        this.task = task;
    }

    @Override
    public final void start() {
        final EmailAttachment att = task.attachment;

        // A second start() is ignored, and since started is never cleared, a cancelled uploader
        // cannot be started again.
        if (started) {
            return;
        }
        started = true;

        File file = new File(att.getPath());
        RequestBody requestBody = RequestBody.create(MediaType.parse(att.
                getContentType()), file);
        // The size and the URL-encoded display name are joined with '&' directly onto getUrl()'s
        // value.
        String url = att.getUrl() + "&size=" + att.getSize() + "&name=" + Uri.encode(att.
                getDisplayName());
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, att);
        Request request = builder.url(url).post(requestBody).build();
        call = OkHttpUtil.httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dispatch(TaskState.TASK_FAILED, "3");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.code() == 200) {
                        InputStream is = response.body().byteStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        // readLine strips line breaks, so a multi-line reply is joined without
                        // them before parsing.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        String result = sb.toString();
                        JSONObject object = null;
                        try {
                            object = JSON.parseObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Invalid JSON leaves object null and ends in failure code "1", the same
                        // as a well-formed reply whose code is not S_OK.
                        if (object != null && "S_OK".equals(object.getString("code"))) {
                            dispatch(TaskState.TASK_COMPLETE, result);
                        } else {
                            dispatch(TaskState.TASK_FAILED, "1", result);
                        }
                    } else {
                        dispatch(TaskState.TASK_FAILED, "2");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dispatch(TaskState.TASK_FAILED);
                } finally {
                    try {
                        // Runs for every response, including non-200 ones whose body is never
                        // read.
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public final void cancel() {
        // Does nothing before start() or after an earlier cancel, since call is null then.
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    @Override
    public final void release() {

    }

    /**
     * Headers arrive as a JSON object string, and each key becomes one request header; the cookie
     * is added afterwards as a separate Cookie header.
     */
    private static void addHeaders(Request.Builder builder, EmailAttachment att) {
        String headers = att.getHeaders();
        if (headers != null) {
            JSONObject object = JSON.parseObject(headers);
            Set<String> keys = object.keySet();
            for (String key : keys) {
                builder.addHeader(key, object.getString(key));
            }
        }
        String cookie = att.getCookie();
        if (cookie != null) {
            builder.addHeader("Cookie", cookie);
        }
    }

    private void dispatch(TaskState state, Object... args) {
        handler.post(new EventRunnable(this, state, args));
    }
}
