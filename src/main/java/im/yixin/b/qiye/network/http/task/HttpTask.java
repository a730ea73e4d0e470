/*
 * Base class for one HTTP request. It holds the HttpTrans that carries both the request and its
 * result, takes the task key from that trans, and writes error codes and messages into it.
 * Subclasses call one of its submit paths when they finish. submit() goes through HttpTaskManager,
 * which dispatches only tasks still registered under their key. submitForBg first applies the
 * background-record rules and may store a failed request for a later resend instead of reporting
 * it. submitDirectly sends the trans straight to RemoteSender without going through the manager.
 */
package im.yixin.b.qiye.network.http.task;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.task.BaseTask;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.b.qiye.network.bgexec.BgRequestHelper;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

public abstract class HttpTask extends BaseTask {

    /**
     * The trans is shared with HttpTaskManager, which uses its key both as the map key and for
     * dispatch. A null trans turns every setError and submit call here into a no-op.
     */
    public HttpTrans trans;
    public IStateListener stateListener;

    /**
     * The task key comes from the trans so that HttpTaskManager can find this task from the trans
     * alone. With a null trans, no key is set.
     */
    public HttpTask(final HttpTrans trans) {
        this.trans = trans;
        if (null != trans) {
            setKey(trans.getKey());
        }
    }

    public void setStateListener(final IStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * AppHttpResCode turns the numeric code into the stored code and its hint text. A raw HTTP
     * status such as 500 goes through this same route.
     */
    public void setError(final int resCode) {
        AppHttpResCode resctx = new AppHttpResCode(resCode);
        setError(resctx.getCode(), resctx.hint());
    }

    public void setError(final int resCode, final String errmsg) {
        if (trans == null) {
            return;
        }
        trans.setResCode(resCode);
        trans.setResMsg(errmsg);
    }

    /**
     * Skips HttpTaskManager entirely, so the task stays in the manager's map and its later
     * submit() can still dispatch through the manager.
     */
    public void submitDirectly() {
        if(trans == null){
            return;
        }
        submit(trans.toRemote());
    }
    /**
     * Unlike submit(), this overload checks the cancel flag itself and dispatches with false as
     * the second argument, whereas the manager passes trans.needPreDo().
     */
    public void submit(final Remote remote){
        if (getIsCancel()) {
            return;
        }
        RemoteSender.dispatch(remote, false);
    }

    /*提交结果*/
    public void submit() {
        if (null == trans) {
            return;
        }
        HttpTaskManager.getInstance().onSubmit(trans);
    }
    /**
     * Examples: with id -1, totalTimes 3 and a failed local-default error, the request is written
     * once through submitRecord, the result is not dispatched and the task is removed. With id 5,
     * totalTimes 0 and the same kind of error, the code becomes SYSTEM_TIMEOUT, the record is
     * deleted and the result is submitted. A success with id 5 deletes the record and submits.
     * With id -1 and totalTimes 0, the block is skipped and the result is submitted.
     */
    public void submitForBg(){
        if (null == trans) {
            return ;
        }
        HttpTrans hs = trans;
        boolean needSubmit = true;//直接提交结果到前台
        // Only requests with a stored record (id >= 0) or a retry count take this path. All
        // others submit directly.
        if(hs.bgReq().id >= 0 || hs.bgReq().totalTimes != 0){
            BgRecodeTableHelper bgdbh = new BgRecodeTableHelper();
            // Only failures that AppHttpResCode classifies as local default errors are candidates
            // for caching. A success, or a failure of any other kind, deletes the stored record
            // and submits normally.
            if(!hs.isSuccess() && AppHttpResCode.isLocalDefaultError(hs.getResCode()))//默认提示类异常，缓存起来，随后再发
            {
                if(hs.bgReq().totalTimes == 0){//不重发，不放入缓存
                    hs.setResCode(AppHttpResCode.SYSTEM_TIMEOUT);
                    // The message is a fixed text followed by the command name of the trans, so
                    // the log or notice shows which command timed out.
                    hs.setResMsg("\u8bbf\u95ee\u8d85\u65f6\uff0ccmd:"+hs.getCmd());
                    bgdbh.deleteSingleRecord(hs.bgReq());
                }else{//需要发送缓存的
                    // A negative id means the request has not been written yet, so it is
                    // stored only once.
                    if(hs.bgReq().id < 0){//尚未写入缓存
                        BgRequestHelper.submitRecord(hs);
                    }
                    needSubmit = false;
                }
            }else{
                bgdbh.deleteSingleRecord(hs.bgReq());
            }
        }
        if(needSubmit){
            this.submit();
        }else{
            // The result is held back for a later resend, but the task is still removed from the
            // manager so that it does not stay registered.
            HttpTaskManager.getInstance().removeTask(this.trans);
        }
    }
    /**
     * Callback through which a task hands its finished trans to its owner. HttpTaskManager
     * implements it and registers itself on every task it starts.
     */
    public interface IStateListener {
        void onSubmit(HttpTrans trans);
    }
}
