package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 会话列表、未读数变更观察者接口定义
 */
public interface RecentListener {

    /**
     * 未读数变化时回调
     * @param unreadCount 未读数
     */
    void onUnreadCountChanged(int unreadCount);

    /**
     * RecentContact变化时回调
     */
    void onRecentUpdated(RecentContact recentContact);

    /**
     * RecentContact数据重载时回调
     */
    void onDataChanged();

    /**
     * 根据RecentContact获取显示标题
     */
    String getRecentTitle(RecentContact recentContact);

    /**
     * 根据RecentContact中的MsgAttachment获取消息摘要
     * @param attachment MsgAttachment
     * @return 返回RecentContact的摘要
     */
    String getAttachmentSummary(MsgAttachment attachment);
}
