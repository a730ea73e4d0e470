/*
 * Sends the sticker collection requests and applies their answers to the local sticker table. The
 * request methods build a call and return its transaction, and each answer comes back as a
 * numbered action. The matching update method (updateCollectStickers, addCollectStickerItem,
 * moveCollectStickers, deleteCollectStickers) then writes the table and ends in notifyChanged. The
 * move and delete requests show a progress dialog before they send.
 */
package im.yixin.b.qiye.module.sticker.helper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.StickersCollectionsTableHelper;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfoJsonModel;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.GetCollectStickersReq;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Requests on the user's sticker collection and the local updates their answers bring. After each
 * local change the collection cache is rebuilt and remote 3000/3017 tells the screens.
 */
public class StickerHelper {

    /**
     * Compared after lower-casing and dropping one leading dot, so "PNG", ".gif" and "webp" match
     * while "tiff" does not.
     */
    private static final String[] SUPPORTED_SUFFIXES = {"gif", "png", "jpg", "jpeg", "bmp", "webp"};

    /**
     * The "add" tile of the pickers is the item without id.
     */
    public static boolean isPlus(StickerCollectionItem item) {
        // A null item also counts as the add tile, so callers need no null check.
        return item == null || TextUtils.isEmpty(item.getId());
    }

    /**
     * Image suffixes the sticker views can show in their own size.
     */
    public static boolean isStickerSupport(String suffix) {
        // Returns before toLowerCase, which would throw on a null suffix.
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        String s = suffix.toLowerCase(Locale.ROOT);
        // Only one dot is removed: "..png" becomes ".png" and is rejected.
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        for (String supported : SUPPORTED_SUFFIXES) {
            if (supported.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the collection changed since the last stored tag; the answer comes as action 2080.
     */
    public static FNHttpsTrans getCollectStickersRequest() {
        GetCollectStickersReq req = new GetCollectStickersReq();
        // The stored tag defaults to 0 when none has been saved yet.
        req.setTimetag(FNPreferences.LAST_EMOTICON_UPDATE_TIME.getLong(0));
        return FNHttpClient.getCollectStickers(req);
    }

    /**
     * Collects the sticker of a received sticker message; the answer comes as action 2077.
     */
    public static FNHttpsTrans addCustomStickerRequest(Activity activity, EmojiInfo emoji) {
        // Copies the emoji's name, category, url, size and suffix (as ext) into the request.
        CollectStickerInfoJsonModel model = new CollectStickerInfoJsonModel();
        model.setName(emoji.getName());
        model.setCategory(emoji.getCategory());
        model.setUrl(emoji.getUrl());
        model.setExt(emoji.getSuffix());
        model.setW(emoji.getW());
        model.setH(emoji.getH());
        return FNHttpClient.addCollectSticker(model);
    }

    /**
     * Collects a local image: uploads it, then sends the add request with its address. A failed
     * upload ends with a toast.
     */
    public static void addLocalStickerRequest(final Activity activity, final String path) {
        final File file = new File(path);
        // A missing file fails with the same toast as a failed upload, before any decoding or
        // hashing.
        if (!file.exists()) {
            ToastUtil.showToast(activity, R.string.add_failed_and_retry);
            return;
        }
        final String suffix = suffixOf(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, filling outWidth and outHeight without allocating a bitmap;
        // for an undecodable file both stay -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int w = options.outWidth;
        final int h = options.outHeight;
        // Size, hash and suffix are computed before the upload and captured for the callback.
        final String md5 = Md5Utils.md5OfFile(path);
        // Builds the MIME type from the suffix and maps jpg to jpeg: "a.JPG" gives image/jpeg,
        // "b.png" gives image/png.
        String mime = "image/" + ("jpg".equals(suffix) ? "jpeg" : suffix);
        NIMClient.getService(NosService.class).upload(file, mime).setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                // Any code other than 200, or an empty address, counts as failure: any progress
                // dialog is closed and the retry toast is shown.
                if (code != 200 || TextUtils.isEmpty(url)) {
                    ProgressDialogs.dismiss();
                    ToastUtil.showToast(activity, R.string.add_failed_and_retry);
                    return;
                }
                // Uses the file name as the sticker name and the md5 taken before the upload. The
                // add transaction is not returned, so its answer is handled only through the add
                // action.
                CollectStickerInfoJsonModel model = new CollectStickerInfoJsonModel();
                model.setName(file.getName());
                model.setUrl(url);
                model.setMd5(md5);
                model.setExt(suffix);
                model.setW(w);
                model.setH(h);
                FNHttpClient.addCollectSticker(model);
            }
        });
    }

    /**
     * Moves the stickers to the front; the answer comes as action 2079.
     */
    public static FNHttpsTrans moveCollectStickersRequest(Activity activity, long[] ids) {
        // The dialog is shown on the caller's thread and is not closed by this method.
        ProgressDialogs.show(activity, "", false);
        return FNHttpClient.moveCollectSticker(ids);
    }

    /**
     * Deletes the stickers; the answer comes as action 2078.
     */
    public static FNHttpsTrans deleteCollectStickersRequest(Activity activity, long[] ids) {
        ProgressDialogs.show(activity, "", false);
        return FNHttpClient.deleteCollectSticker(ids);
    }

    /**
     * Brings the local collection to the server's list: stickers missing from it are deleted,
     * known ones updated and new ones inserted.
     */
    public static void updateCollectStickers(StickersResInfo resInfo) {
        List<StickerCollectionItem> server = resInfo == null ? null : resInfo.getList();
        // A null response or list leaves the table alone, but an empty list deletes every stored
        // sticker.
        if (server == null) {
            return;
        }
        Map<String, StickerCollectionItem> local = new HashMap<String, StickerCollectionItem>();
        List<StickerCollectionItem> stored = StickersCollectionsTableHelper.queryAllStickers();
        if (stored != null) {
            for (StickerCollectionItem item : stored) {
                // Keyed by id; if stored rows repeat an id, the later row replaces the earlier one
                // in the map.
                local.put(item.getId(), item);
            }
        }
        List<StickerCollectionItem> inserts = new ArrayList<StickerCollectionItem>();
        List<StickerCollectionItem> updates = new ArrayList<StickerCollectionItem>();
        for (StickerCollectionItem item : server) {
            // remove both classifies the item and takes it out of the map, so after the loop the
            // map holds only stickers the server no longer lists. Example: stored {1,2,3} and
            // server {2,4} give updates [2], inserts [4] and deletes [1,3].
            if (local.remove(item.getId()) != null) {
                updates.add(item);
            } else {
                inserts.add(item);
            }
        }
        // Order follows the HashMap, not the stored order.
        List<StickerCollectionItem> deletes = new ArrayList<StickerCollectionItem>(local.values());
        StickersCollectionsTableHelper.updateStickers(inserts, deletes, updates);
        notifyChanged();
    }

    /**
     * Stores a sticker the server has just collected.
     */
    public static void addCollectStickerItem(StickerItemResInfo resInfo) {
        StickerCollectionItem item = resInfo == null ? null : resInfo.getSticker();
        if (item == null) {
            return;
        }
        List<StickerCollectionItem> items = new ArrayList<StickerCollectionItem>(1);
        items.add(item);
        // Found by a linear scan of all stored rows; TextUtils.equals also treats two null ids as
        // equal.
        boolean known = false;
        List<StickerCollectionItem> stored = StickersCollectionsTableHelper.queryAllStickers();
        if (stored != null) {
            for (StickerCollectionItem s : stored) {
                if (TextUtils.equals(s.getId(), item.getId())) {
                    known = true;
                    break;
                }
            }
        }
        StickersCollectionsTableHelper.addStickers(items, known);
        notifyChanged();
    }

    /**
     * Stores the new update times of moved stickers, which puts them first.
     */
    public static void moveCollectStickers(StickersResInfo resInfo) {
        List<StickerCollectionItem> items = resInfo == null ? null : resInfo.getList();
        // An empty list returns early, so nothing is rebuilt or broadcast.
        if (items == null || items.isEmpty()) {
            return;
        }
        StickersCollectionsTableHelper.reorderStickers(items);
        notifyChanged();
    }

    public static void deleteCollectStickers(long[] ids) {
        // Null or empty ids return without touching the table or broadcasting.
        if (ids == null || ids.length == 0) {
            return;
        }
        StickersCollectionsTableHelper.deleteStickers(ids);
        notifyChanged();
    }

    private static void notifyChanged() {
        // The cache is rebuilt before the broadcast, so screens reacting to it read the new
        // collection.
        StickerManager.getInstance().buildCache();
        RemoteSender.sendRemote(3000, 3017, null);
    }

    private static String suffixOf(String path) {
        // Takes the text after the last dot, lower-cased: "/a/b.Gif" gives "gif" and "x.tar.gz"
        // gives "gz".
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
