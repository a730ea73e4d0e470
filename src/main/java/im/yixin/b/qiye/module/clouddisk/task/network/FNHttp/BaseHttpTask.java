/*
 * Wraps an FNHttpsTrans request in an AsyncTask and turns its outcome into onSucceed or onFailed
 * calls for subclasses. In sync mode doInBackground blocks on FNHttpClient.syncSend, extractTrans
 * copies the success flag, code, typed result and any server error into fields, and onPostExecute
 * then calls postExecute on the UI thread. In async mode the constructor binds a RemoteReceiver,
 * innerRun only hands the trans to FNHttpClient.send, and the receiver runs extractTrans and
 * postExecute when the matching reply arrives. postExecute unbinds the receiver after it
 * dispatches.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import android.os.AsyncTask;
import android.text.TextUtils;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.task.IManageableTask;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public abstract class BaseHttpTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements IManageableTask {

    private final static String TAG = "BaseHttpTask";
    private final static int NULL_ERROR = -1;
    private HttpTask mHttpTask = null;
    private Result mResult = null;
    /**
     * Starts true, but postExecute also requires mErrorCode to equal AppHttpResCode.SUCCESS, so
     * the flag alone does not lead to onSucceed.
     */
    private boolean mSucceed = true;
    /**
     * Stays at NULL_ERROR (-1) until extractTrans reads a code from a trans.
     */
    private int mErrorCode = NULL_ERROR;
    private Exception mException = null;
    private boolean mAsync = false;
    /**
     * Exact runtime class the response data must have to be accepted as mResult.
     */
    private final Class<Result> mClazz;
    /**
     * Bound only in async mode; postExecute and onDestroy unbind it.
     */
    private RemoteReceiver mProxy;

    public BaseHttpTask(FNHttpsTrans trans, Class<Result> clazz, boolean async) {
        mClazz = clazz;
        mAsync = async;
        if (mAsync) {
            mProxy = new RemoteReceiver() {
                @Override
                public void onReceive(Remote r) {
                    if (!mAsync || r == null) {
                        return;
                    }
                    // Matches on the trans action and on the instance, so only a response with what
                    // 2000 carrying this task's own trans is taken as this task's answer.
                    if (r.what == 2000 && r.action == mTrans.getAction() && r.getObject() == mTrans) {
                        FNHttpsTrans trans = (FNHttpsTrans) r.getObject();
                        extractTrans(trans);
                        postExecute(mResult);
                    }
                }
            };
            // Binding happens before mTrans is assigned below, so the listener reads mTrans only
            // when a reply arrives.
            mProxy.bind(true);
        }

        mTrans = trans;
    }

    /**
     * The request this task sends; in async mode it is also matched by identity against incoming
     * replies.
     */
    private FNHttpsTrans mTrans;

    @Override
    protected Result doInBackground(Params... params) {
        return innerRun();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // preExecute is called only in async mode.
        if (mAsync) {
            preExecute();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // In async mode postExecute comes from the receiver instead, because the background step
        // returns before any reply exists.
        if (!mAsync) {
            postExecute(result);
        }
    }

    protected void preExecute() {
    }

    protected Result innerRun() {
        // Async sends return null at once; the result reaches subclasses only through the
        // receiver.
        if (mAsync) {
            mHttpTask = FNHttpClient.send(mTrans);
            return null;
        }

        // Blocks until the reply; a null HttpTask leaves every result field at its initial value.
        mHttpTask = FNHttpClient.syncSend(mTrans);
        if (mHttpTask != null) {
            extractTrans((FNHttpsTrans) mHttpTask.trans);
        }
        return mResult;
    }

    /**
     * Runs the send on the caller's thread without onPreExecute or onPostExecute; in sync mode it
     * returns mResult, in async mode null.
     */
    public Result syncExecute() {
        return doInBackground();
    }

    private void extractTrans(FNHttpsTrans trans) {
        if (trans != null) {
            mSucceed = trans.isSuccess();
            mErrorCode = trans.getResCode();
            // The data class must equal mClazz exactly; a subclass or any other type goes to the
            // else branch and leaves mResult unchanged.
            if (mSucceed && trans.getResData().getClass().equals(mClazz)) {
                mResult = (Result) trans.getResData();
            } else {
                int errorCode = trans.getResCode();
                // Only the net-fail, timeout and disconnect codes show the loading-failed toast;
                // other codes are silent.
                switch (errorCode) {
                    case AppHttpResCode.HTTP_NET_FAIL:
                    case AppHttpResCode.SYSTEM_TIMEOUT:
                    case AppHttpResCode.NETWORK_DISCONNECT:
                        ToastUtil.showToast(UserSession.getContext(), R.string.loading_failed);
                        break;
                    default:
                        break;
                }

                // A non-empty message is parsed as JSON into a ServerException; if parsing throws,
                // it is logged and mException keeps its previous value.
                if (!TextUtils.isEmpty(trans.getResMsg())) {
                    try {
                        mException = ServerException.fromJsonString(trans.getResMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e(this, "extractTrans() for exception, error: " + e.toString());
                    }
                }
            }
        }
    }

    protected void onDestroy() {
        if (mProxy != null) {
            mProxy.bind(false);
        }
    }

    public void cancel() {
        // Before innerRun has run there is no HttpTask, so this does nothing.
        if (mHttpTask != null) {
            mHttpTask.cancel();
        }
    }

    /**
     * 对任务进行取消操作
     */
    @Override
    public boolean stop() {
        cancel();
        return true;
    }


    public boolean isSucceed() {
        return mSucceed;
    }

    public Exception getException() {
        return mException;
    }

    public boolean isTaskCancelled() {
        // Reports false until innerRun has created an HttpTask.
        if (mHttpTask != null) {
            return mHttpTask.getIsCancel();
        }
        return false;
    }


    public int getErrorCode() {
        return mErrorCode;
    }

    protected void postExecute(Result result) {
        // Cancellation wins over success or failure, so a cancelled task calls neither onSucceed
        // nor onFailed.
        if (isTaskCancelled()) {
            onCancelled();
        } else {
            if (mSucceed && (mErrorCode == AppHttpResCode.SUCCESS)) {
                onSucceed(result);
            } else {
                onFailed(mErrorCode);
            }
        }
        if (mProxy != null) {
            // Unbinding after dispatch means the receiver handles at most one reply for this task.
            mProxy.bind(false);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs both from postExecute and when AsyncTask itself is cancelled; it only logs the
        // request URL.
        LogUtil.logVerbose(TAG, "task cancelled, request url is:" + mTrans.getURL());
    }

    protected abstract void onFailed(int errorCode);

    protected abstract void onSucceed(Result result);
}
