/*
 * Keeps the local favorites table in step with the server. Local adds and deletes first write rows
 * in the offline states through FavorTableHelper, then broadcast action 3020 or 3021 under code
 * 3000. The receiver bound in the constructor turns those actions into HTTP add or delete requests
 * when the network is up. Server results come back through syncFavors and deleteFavorFromServer,
 * which apply online states or remove rows by server id. The public methods are synchronized on
 * the single instance, so table writes made through them do not interleave.
 */
package im.yixin.b.qiye.module.favor.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.NumberUtils;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lazy singleton: the Inner holder creates the one instance on the first getInstance call, and
 * that call also binds the receiver.
 */
public class FavorManager {
    private static final String TAG = "FavorManager";

    public static FavorManager getInstance() {
        return Inner.instance;
    }

    /**
     * Action 3020 carries the list built by addFavorFromLocal. Action 3021 carries the single
     * model from deleteFavorFromLocal, which may be null.
     */
    private RemoteReceiver remoteProxy = new RemoteReceiver() {

        @Override
        public void onReceive(Remote remote) {
            switch (remote.action) {
                case 3020: // 添加收藏
                    syncRequest((List<FavorModel>) remote.getObject(), true);
                    break;
                case 3021: // 删除收藏
                    // The delete path shares syncRequest with the add path, so the single model is
                    // wrapped in a list. A null model (no local row) has nothing to sync.
                    if (remote.getObject() == null) {
                        break;
                    }
                    List<FavorModel> delFavors = new ArrayList<>(1);
                    delFavors.add((FavorModel) remote.getObject());
                    syncRequest(delFavors, false);
                    break;
            }
        }
    };

    private FavorManager() {
        remoteProxy.bind(true);
    }

    // *****************************************network in favor*******************************************************
    private void syncRequest(List<FavorModel> requestFavors, boolean isAdd) {
        // With no network nothing is sent, and the rows keep the offline state already written to
        // the table.
        if (requestFavors == null || requestFavors.isEmpty() || !NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            return;
        }

        if (isAdd) {
            List<FavorModel> fileFavors = new ArrayList<>();//非文本单独处理
            List<FavorModel> textFavors = new ArrayList<>();
            for (FavorModel model : requestFavors) {
                // Models whose type equals the SDK text value go to addFavor and every other model
                // goes to addFileFavor, so one call can issue two requests.
                if (MsgTypeEnum.text.getValue() == model.getType()) {
                    textFavors.add(model);
                } else {
                    fileFavors.add(model);
                }
            }

            // 走http的方式添加至收藏
            if (!ListUtils.isEmpty(fileFavors)) {
                FNHttpClient.addFileFavor(fileFavors);
            }
            if (!ListUtils.isEmpty(textFavors)) {
                FNHttpClient.addFavor(textFavors);
            }
        } else {
            // 走http的方式从收藏移除
            List<Long> delFavors = new ArrayList<>();
            for (FavorModel model : requestFavors) {
                // Favors without a server id are skipped, because deleteFavorFromLocal has already
                // removed their rows outright and the server has nothing to delete.
                if (model.getId() != FavorConstants.ID_EMPTY) {
                    delFavors.add(model.getId());
                }
            }
            int deleteSize = delFavors.size();
            if (deleteSize > 0) {
                // deleteFavor takes a primitive array, so the boxed ids are copied over one by
                // one.
                long[] ids = new long[deleteSize];
                for (int i = 0; i < delFavors.size(); i++) {
                    ids[i] = delFavors.get(i);
                }
                FNHttpClient.deleteFavor(ids);
            }
        }
    }

    // *********************************************favor from local************************************************
    public synchronized void addFavorFromLocal(IMMessage msg) {
        if (null != msg) {
            List<IMMessage> msgs = new ArrayList<>(1);
            msgs.add(msg);
            addFavorFromLocal(msgs);
        }
    }

    private void broadcast(int action, Serializable obj) {
        RemoteSender.sendRemote(3000, action, obj);
    }

    /**
     * Counts each added message in the OFFLINE_FAVORS preference: a stored 3 plus a list of 2
     * messages becomes 5. Each message reuses the row found by its uuid, or builds a new model if
     * there is none. All models are saved in one table call before the broadcast, so they are
     * already stored when the receiver gets them.
     */
    public synchronized void addFavorFromLocal(List<IMMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        int curSize = msgList.size();
        int orderIndex = FNPreferences.OFFLINE_FAVORS.getInt(0);
        orderIndex += curSize;

        FNPreferences.OFFLINE_FAVORS.put(orderIndex);

        ArrayList<FavorModel> favors = new ArrayList<>(curSize);
        for (IMMessage msg : msgList) {
            FavorModel model = findFavor(msg.getUuid());
            if (null == model) {
                // 原来没有，生成新的
                model = new FavorModel();
                //初始化
                model.init(msg);
            }
            LogUtil.logInfo(TAG, "addFavorFromLocal() called " + model.getContent());
            // An existing row is also reset to offline-normal with a fresh create time, so
            // favoring a message again revives a deleted entry and dates it now.
            model.setState(FavorConstants.STATUS_OFFLINE_NORMAL);
            model.setCreateTime(System.currentTimeMillis());
            if (MsgTypeEnum.file == msg.getMsgType() || MsgTypeEnum.image == msg.getMsgType()) {
                Map<String, Object> ext = msg.getRemoteExtension();
                if (ext != null) {
                    if (ext.containsKey("ct")) {
                        // String.valueOf accepts any stored number or string. ct becomes
                        // fileCreateTime, and et becomes the expiry after a cast down to int.
                        model.setFileCreateTime(NumberUtils.parseLong(String.valueOf(ext.get("ct"))));
                    }
                    if (ext.get("et") != null) {
                        model.setFileExpire((int) NumberUtils.parseLong(String.valueOf(ext.get("et"))));
                    }
                }
            }
            favors.add(model);
        }
        FavorTableHelper.addFavor(favors);
        broadcast(3020, favors);
    }

    /**
     * Returns true only when a synced favor (one with a server id) was marked offline-delete. An
     * unsynced row is deleted at once and false is returned, as it is for an empty uuid or when no
     * row matches. The 3021 broadcast is sent even when no row matched; the receiver drops a null
     * model, and syncRequest drops a model without a server id.
     */
    public synchronized boolean deleteFavorFromLocal(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }

        boolean result = false;
        FavorModel model = findFavor(uuid);
        if (null != model) {
            List<FavorModel> favors = new ArrayList<>(1);
            favors.add(model);
            if (model.getId() != FavorConstants.ID_EMPTY) {
                model.setState(FavorConstants.STATUS_OFFLINE_DELETE);
                FavorTableHelper.updateFavor(favors);
                result = true;
            } else {
                FavorTableHelper.deleteFavor(new String[]{uuid});
            }
        }

        // 通知代理
        broadcast(3021, model);
        return result;
    }

    /**
     * Removes local rows by server id; a null or empty array does nothing.
     */
    public synchronized void deleteFavorFromServer(Long[] ids) {
        if (null != ids && ids.length != 0) {
            FavorTableHelper.deleteFavor(ids);
        }
    }

    public synchronized List<FavorModel> getUnSyncAddFavors(boolean includeFail) {
        return FavorTableHelper.queryUnSyncAddFavors(includeFail);
    }

    public synchronized List<FavorModel> getUnSyncDeleteFavors(boolean includeFail) {
        return FavorTableHelper.queryUnSyncDeleteFavors(includeFail);
    }

    /**
     * Applies favors returned by the server. Online-normal ones go to an add list and
     * online-deleted ones to a delete list, and both lists are written in a single updateFavor
     * call. Favors in the offline states are ignored, and a false result is only logged.
     */
    public synchronized void syncFavors(List<FavorModel> favors) {
        if (favors == null || favors.isEmpty()) {
            return;
        }

        // 服务器成功返回后
        List<FavorModel> localAddFavors = new ArrayList<>();
        List<FavorModel> localDelFavors = new ArrayList<>();
        for (FavorModel model : favors) {
            switch (model.getState()) {
                case FavorConstants.STATUS_ONLINE_DELETE:
                    localDelFavors.add(model);
                    break;
                case FavorConstants.STATUS_ONLINE_NORMAL:
                    localAddFavors.add(model);
                    break;
            }
        }

        boolean result = FavorTableHelper.updateFavor(localAddFavors, localDelFavors);
        if (!result) {
            LogUtil.logTrace(TAG, "addFavorFromServer() called favor table update error");
        }
    }

    /**
     * Returns the table row for a message uuid; callers treat null as meaning there is no favor.
     */
    private FavorModel findFavor(String uuid) {
        return FavorTableHelper.query(uuid);
    }

    private static class Inner {
        private static FavorManager instance = new FavorManager();
    }
}
