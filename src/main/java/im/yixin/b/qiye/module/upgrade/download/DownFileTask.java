/*
 * Downloads a package over HTTP into the app's file directory, reports progress to a
 * DownFileListener and checks the finished file against an expected MD5 digest. One shared
 * instance sits in a static field; getInstance creates it, and the end paths that report to the
 * listener clear it, so a later getInstance builds a new task with new arguments. The listener
 * must be set before download(), which calls onStartDownload at once and then enqueues the
 * request; the other callbacks arrive on OkHttp's callback thread, which is why isRunning is
 * volatile.
 */
package im.yixin.b.qiye.module.upgrade.download;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.common.util.storage.StoragePaths;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownFileTask {
    public static DownFileTask mDownFileTask;
    private String mUrl;
    private long mFileSize;
    /**
     * Last percentage passed to onDownloading; the read loop compares against it to limit how
     * often progress is reported.
     */
    private int mLastReportedProgress;
    private DownFileListener mDownFileListener;
    //是否正在下载
    private volatile boolean isRunning;

    private String md5;

    private DownFileTask(String url, long fileSize, String md5) {
        this.mUrl = url;
        this.mFileSize = fileSize;
        this.md5 = md5;
    }

    /**
     * When an instance already exists, the arguments are ignored and that instance is returned
     * unchanged.
     */
    public static DownFileTask getInstance(String url,long fileSize,String md5) {
        if (mDownFileTask == null) {
            mDownFileTask = new DownFileTask(url,fileSize,md5);
        }
        return mDownFileTask;
    }

    public void setDownFileListener(DownFileListener listener) {
        this.mDownFileListener = listener;
    }

    /**
     * A second call while a download is running does nothing. mLastReportedProgress is reset so
     * progress is reported again from zero.
     */
    public void download() {
        if (isRunning)return;
        mLastReportedProgress = 0;
        isRunning = true;
        mDownFileListener.onStartDownload();
        Request request = new Request.Builder().url(mUrl).build();
        OkHttpUtil.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isRunning = false;
                mDownFileTask = null;
                mDownFileListener.onError(new DownException(DownException.DownErrorCode.IO));
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buffer = new byte[4096];
                String fileDir = StoragePaths.getFileDir();
                // With no storage directory there is nowhere to write, so the response body is
                // closed and a Directory error is reported.
                if ( fileDir == null) {
                    if (mDownFileListener != null) {
                        isRunning = false;
                        mDownFileTask = null;
                        mDownFileListener.onError(new DownException(DownException.DownErrorCode.Directory));
                    }
                    closeIO(response.body());
                    return;
                }
                try {
                    is = response.body().byteStream();
                    // A non-2xx status becomes an IOException so it takes the IO error path; the
                    // stream opened just above is closed in finally.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    // Always writes to this same name, so FileOutputStream truncates any earlier
                    // download.
                    File file = new File(fileDir,"YixinWork.apk");
                    fos = new FileOutputStream(file);
                    int len;
                    long sum = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer,0,len);
                        sum +=len;
                        // Bytes are multiplied by 100 before dividing by the size given to
                        // getInstance, keeping integer precision; e.g. 250,000 of 10,000,000 bytes
                        // gives 2.
                        int progress = (int) (sum*100/mFileSize);

                        // Reports only after an advance of at least two points: from 0, 2 is
                        // reported, 3 is skipped, 4 is reported.
                        if (progress - mLastReportedProgress > 1 && mDownFileListener!=null ) {
                            mLastReportedProgress = progress;
                            mDownFileListener.onDownloading(mLastReportedProgress,getMB(sum),getMB(mFileSize));

                        }
                    }
                    fos.flush();
                    // The digest is checked on the written file after flushing.
                    boolean md5Success = Md5Utils.verifyMd5(md5,file.getAbsolutePath());
                    if ( md5Success ){
                        if (mDownFileListener!=null) {
                            mDownFileTask = null;
                            isRunning = false;
                            mDownFileListener.onDownloaded();
                        }
                    }else {
                        if (mDownFileListener!=null){
                            mDownFileTask = null;
                            isRunning = false;
                            mDownFileListener.onError(new DownException(DownException.DownErrorCode.MD5));
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (mDownFileListener != null) {
                        isRunning = false;
                        mDownFileTask = null;
                        mDownFileListener.onError(new DownException(DownException.DownErrorCode.IO));
                    }
                } finally {
                    closeIO(is);
                    closeIO(fos);
                    isRunning = false;
                    // Clears the static field only if it still holds this task, so an instance
                    // created by getInstance after an earlier reset is kept.
                    if (mDownFileTask == DownFileTask.this) {
                        mDownFileTask = null;
                    }
                }
            }
        });
    }

    private void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.logBase("downfiletask::closeio::error"+e.getMessage());
            }
        }
    }

    /**
     * Bytes to megabytes in units of 1024 × 1024; e.g. 5,242,880 gives 5.0.
     */
    private static float getMB(float size) {
        return size/1024/1024;
    }

    public boolean isRunning() {
        return isRunning;
    }

}
