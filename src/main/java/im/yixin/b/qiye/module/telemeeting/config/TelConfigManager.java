/*
 * Keeps one lazily built, process-wide cache of the current user's teleconference settings.
 * reqMyConfig only sends the request. The reply comes back through receiveMyConfig, which stores
 * the result that the URL getters and the running and history checks read, all returning null or
 * false until then. A queue of state hint strings lives beside it and is emptied when the stored
 * running id changes or setTelEnd is called, so hints queued for one conference are dropped once
 * it changes or ends.
 */
package im.yixin.b.qiye.module.telemeeting.config;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.tel.TelMyTrans;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.NetworkUtils2;

import java.util.LinkedList;
import java.util.Queue;

public class TelConfigManager {
    private static TelConfigManager configManager;

    private TelMyResInfo telMyResInfo;

    private Queue<String> stateHintQueue;

    private int nowId;

    private TelConfigManager() {
        stateHintQueue = new LinkedList<>();
    }

    /**
     * The null check is repeated inside the lock so that two threads passing the first check
     * together still create only one instance.
     */
    public static TelConfigManager getInstance() {
        if (configManager == null) {
            synchronized (TelConfigManager.class) {
                if (configManager == null) {
                    configManager = new TelConfigManager();
                }
            }
        }
        return configManager;
    }

    public void reqMyConfig() {
        try {
            // The request is skipped when no network is available. A company id that does not
            // parse as a long ends in the catch and is only printed.
            if (NetworkUtils2.isNetworkAvailable(UserSession.getContext()))
                FNHttpClient.telNowMy(Long.parseLong(UserSession.getCompanyId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Queue<String> getStateHintQueue() {
        return stateHintQueue;
    }

    public void receiveMyConfig(Remote remote) {
        TelMyTrans trans = (TelMyTrans) remote.getObject();
        if (trans.isSuccess()) {
            TelMyResInfo resInfo = (TelMyResInfo) trans.getResData();
            // The first successful reply, or one with a different running id, empties the hint
            // queue. A failed reply leaves both the cache and the queue unchanged.
            if (telMyResInfo == null || telMyResInfo.getNowId() != resInfo.getNowId()) {
                stateHintQueue.clear();
            }
            telMyResInfo = resInfo;
        }
    }

    public String getChargeUrl() {
        if (telMyResInfo == null) return null;
        return telMyResInfo.getRemainingMinutesUrl();
    }

    public String getHelpUrl() {
        if (telMyResInfo == null) return null;
        return telMyResInfo.getHelpPage();
    }

    public TelMyResInfo getTelMyResInfo() {
        return telMyResInfo;
    }

    public void setTelEnd() {
        stateHintQueue.clear();
        if (telMyResInfo != null) {
            // Setting the id to zero makes hasNowRunning report false until a later reply brings a
            // non-zero id.
            telMyResInfo.setNowId(0L);
        }
    }

    public boolean hasNowRunning() {
        if (telMyResInfo == null) return false;
        return telMyResInfo.getNowId() != 0L;
    }

    public boolean hasHistory() {
        // Only the value 1 counts as having history, and a missing cache counts as none.
        return telMyResInfo != null && telMyResInfo.getHasHistory() == 1;
    }
}
