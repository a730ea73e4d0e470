/*
 * Process-wide in-memory map of reply drafts keyed by session key; the holder class creates the
 * single instance when getInstance is first called.
 */
package im.yixin.b.qiye.module.session.reply.data;

import java.util.HashMap;
import java.util.Map;

import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;

/**
 * 消息回复草稿缓存
 */
public final class ReplyCache {
    public Map<String, RepliedMessage> drafts;

    private ReplyCache() {
        drafts = new HashMap<>();
    }

    public static final class ReplyCacheHolder {
        private static final ReplyCache INSTANCE = new ReplyCache();

        public static ReplyCache getInstance() {
            return INSTANCE;
        }
    }
}
