/*
 * Polls the stored background-request table on a dedicated looper thread. It resends each record
 * on its own cadence and reports a timeout once the record's retries run out. open() starts
 * polling after a delay if the network is up, and close() stops it. The running flag and the
 * single handler are shared by open, close and the poll task. Polling stops on its own once the
 * table is empty.
 */
package im.yixin.b.qiye.network.bgexec;

import android.os.Handler;
import android.os.HandlerThread;

import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BgExecuter {

    /**
     * Both delays are in milliseconds, so the first poll comes 30 s after open() and each later
     * poll 30 s after the last.
     */
    private static int initialDelay = 30 * 1000;
    private static int pollInterval = 30 * 1000;

    /**
     * Set by open, cleared by close or by an empty poll; it keeps more than one poll chain from
     * being scheduled at once.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private Handler handler;

    /**
     * All polling, table access and resend submission in pollTask run on this HandlerThread, never
     * on the caller's thread.
     */
    private BgExecuter() {
        HandlerThread handlerThread = new HandlerThread("BgExecuter");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The holder class defers creating the instance, and so starting the thread, until the first
     * getInstance call.
     */
    private static final class IHolderClass {
        static BgExecuter instance = new BgExecuter();
    }

    public static BgExecuter getInstance() {
        return IHolderClass.instance;
    }

    /**
     * With no network this behaves like close(), so a queued poll is dropped and a later open can
     * start again.
     */
    public final void open() {
        LogUtil.logBase("bgrequest::open");
        boolean networkAvailable = NetworkUtils2.isNetworkAvailable(UserSession.getContext());
        if (!networkAvailable) {
            close();
            return;
        }
        // getAndSet makes the check and the claim one step, so two concurrent open calls schedule
        // one poll, not two.
        if (running.getAndSet(true)) {
            return;
        }
        // Clears any leftover poll before posting, so at most one pending pollTask exists.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, initialDelay);
    }

    public final void close() {
        handler.removeCallbacks(pollTask);
        running.set(false);
        LogUtil.logBase("bgrequest::close");
    }

    /**
     * Reschedules itself while records remain; when pollRecords reports an empty table it clears
     * running, so the next open() restarts the chain.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (pollRecords()) {
                handler.postDelayed(pollTask, pollInterval);
            } else {
                running.set(false);
            }
        }
    };

    /**
     * Returns false only for an empty table; any exception is logged and still returns true, so
     * polling goes on after a failed pass.
     */
    private static boolean pollRecords() {
        try {
            BgRecodeTableHelper helper = new BgRecodeTableHelper();
            ArrayList<BgRecord> list = helper.getAllRecords();
            if (list.size() <= 0) {
                return false;
            }
            for (BgRecord record : list) {
                // A totalTimes of 0 means retries are used up: the record is deleted and a
                // SYSTEM_TIMEOUT result is delivered instead of a send.
                if (record.totalTimes != 0) {
                    // Sends only on the poll where the counter reaches intervalTimes. With
                    // intervalTimes 3, addTimes goes 0, 1, 2, and the send happens at 2, once
                    // every third poll (90 s).
                    if (record.addTimes + 1 == record.intervalTimes) {
                        HttpTrans t = FNHttpClient.createBgTrans(record.cmd, record.body);
                        // The record is advanced before being attached to the trans, so the resent
                        // request carries the decremented retry count.
                        record = advanceRecord(record, true);
                        t.setBgRecord(record);
                        // submit
                        FNHttpClient.reSendBg((FNHttpsTrans) t);
                    } else {
                        record = advanceRecord(record, false);
                    }
                    // update
                    helper.updateSingleRecord(record);
                } else { // 次数为0删除
                    // delete
                    helper.deleteSingleRecord(record);
                    // timeout callback
                    HttpTrans timeouttrans = FNHttpClient.createBgTrans(record.cmd, record.body);
                    if (timeouttrans != null) {
                        timeouttrans.setResCode(AppHttpResCode.SYSTEM_TIMEOUT);
                        timeouttrans.setResMsg("访问超时，cmd:" + timeouttrans.getCmd());
                        HttpTaskManager.getInstance().onSubmit(timeouttrans);
                        LogUtil.logTrace("BgExecuter", "cmd ==" + timeouttrans.getCmd() + " bgreq timeout");
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logTrace("error", "bgexecuter::quietSendReq::msg==" + e.getMessage());
        }
        return true;
    }

    // advances the addTimes counter, wrapping to 0 at intervalTimes; when executed, consumes one retry
    private static BgRecord advanceRecord(BgRecord record, boolean hasExecuted) {
        int n = record.addTimes + 1;
        record.addTimes = (n == record.intervalTimes) ? 0 : n;
        if (hasExecuted) {
            int m = record.totalTimes - 1;
            // totalTimes never drops below 0.
            if (m >= 0) {
                record.totalTimes = m;
            }
        }
        return record;
    }
}
