/*
 * Constants shared by the favorites code: the empty server id, the sync states, content-type and
 * source codes, and keys for extras and search.
 */
package im.yixin.b.qiye.module.favor.model;

public interface FavorConstants {
    /**
     * Server id of a favor that has not been synced yet; FavorModel.init sets it.
     */
    long ID_EMPTY = -1L;

    int STATUS_ONLINE_NORMAL = 1;// 收藏 在线 没有其他操作
    int STATUS_ONLINE_DELETE = 2;// 收藏-删除 在线
    int STATUS_OFFLINE_NORMAL = 11;// 收藏 离线 没有其他操作
    int STATUS_OFFLINE_DELETE = 12;// 收藏-删除 离线

    int NO_PROCESS = 1;
    int TYPE_TEXT = 1;
    int TYPE_AUDIO = 2;
    int TYPE_PIC = 3;
    int TYPE_FILE = 4;
    int TYPE_OA = 5;
    int TYPE_THIRD = 6;// 第三方应用消息
    int TYPE_LINK = 7;// 分享的链接网页
    int TYPE_MERGE = 8;// 合并消息

    int SRC_P2P = 1;
    int SRC_TEAM = 2;
    int SRC_AIDE = 3;

    String EXTRA_FAVOR = "EXTRA_FAVOR";
    String SEARCH_DELIMITER = "\u2507";
    String SEARCH_LIMIT = "50";

    int NUM_OF_TYPE = 7;
}
