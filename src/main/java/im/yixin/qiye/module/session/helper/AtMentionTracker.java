/*
 * Keeps the @mention spans typed into an EditText as a list sorted by start offset, and keeps
 * their offsets in step with edits. The owner must call shiftMentions on every text change with
 * the change position and the old and new lengths. An edit that touches a mention removes that
 * mention, and mentions at or after the edit point shift by the length difference. addMention
 * inserts new spans in order, and toJson writes them with the same keys AtMention.fromJson reads.
 * The static isAtMessage checks a received team message's team_refer extension for the current
 * account.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 记录@信息，管理@位置信息的变化
 */
public final class AtMentionTracker {
    /**
     * Sorted ascending by pos; shiftMentions relies on this order to find the first mention it has
     * to shift.
     */
    public List<AtMention> mentions = new ArrayList<>();
    /**
     * Becomes true when a deletion lands on the last character of a mention; removedMention then
     * holds that removed mention.
     */
    public boolean deleteAtEnd = false;
    public AtMention removedMention = null;
    public EditText editText;

    public AtMentionTracker(EditText editText) {
        this.editText = editText;
    }

    /***
     * 根据编辑动作，维护AT信息
     */
    public final void shiftMentions(int pos, int originLen, int newLen) {
        boolean delete = originLen > newLen; // 是否是删除
        try {
            int modify = -1; // 修改的项
            for (int i = 0; i < mentions.size(); i++) {
                AtMention item = mentions.get(i);

                if (delete) {
                    // A deletion anywhere in [pos, pos + length) removes the mention, including at
                    // its first character. For a mention at 3 with content "@Tom " (length 5),
                    // deleting at 7 hits 3 + 5 - 1 and sets deleteAtEnd.
                    if (pos >= item.pos && pos < item.pos + item.content.length()) {
                        if (pos == item.pos + item.content.length() - 1) {
                            deleteAtEnd = true;
                        }
                        modify = i;
                        break;
                    }
                } else {
                    // Insertions use a strict lower bound, so typing just before a mention's first
                    // character keeps the mention and only shifts it.
                    if (pos > item.pos && pos < item.pos + item.content.length()) {
                        modify = i;
                        break;
                    }
                }
            }

            if (modify >= 0) {
                if (deleteAtEnd) {
                    removedMention = mentions.get(modify);
                }
                mentions.remove(modify);
            }

            // 同步插入点之后的项的位置
            int i = 0;
            // Skips the mentions that start before the edit point; because the list is sorted,
            // every mention from the first match on is shifted. Example: inserting 2 characters at
            // 4 moves a mention at 10 to 12.
            for (; i < mentions.size(); i++) {
                if (mentions.get(i).pos >= pos) {
                    break;
                }
            }
            // Negative for deletions, so later mentions move left by the number of removed
            // characters.
            int diff = newLen - originLen;
            for (; i < mentions.size(); i++) {
                mentions.get(i).pos += diff;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a strictly greater pos stops the scan, so the new mention goes after any existing one
     * with the same pos and equal entries keep the order they were added in.
     */
    public final void addMention(int position, String content, String uid, String name) {
        AtMention mention = new AtMention(position, content, uid, name);
        int i = 0;
        for (; i < mentions.size(); i++) {
            if (mentions.get(i).pos > mention.pos) {
                break;
            }
        }
        mentions.add(i, mention); // 升序插入
    }

    /***
     * 转换成json格式
     */
    public final JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (AtMention mention : mentions) {
            JSONObject o = new JSONObject();
            o.put("pos", mention.pos);
            o.put("content", mention.content);
            o.put("id", mention.id);
            o.put("name", mention.name);
            array.add(o);
        }
        return array;
    }

    /**
     * 普通@的封装类
     */
    public final class AtMention {
        public int pos;     // 起点
        public String content; // 内容
        public String id;
        public String name;

        public AtMention(int pos, String content, String id, String name) {
            this.pos = pos;
            this.content = content;
            this.id = id;
            this.name = name;
        }

        public AtMention() {

        }

        /**
         * Reads the keys toJson writes. Returns false for a null object or when a value cannot be
         * read, and fields already assigned before the failure stay set.
         */
        public final boolean fromJson(JSONObject object) {
            if (object == null) {
                return false;
            }
            try {
                this.pos = object.getIntValue("pos");
                this.content = object.getString("content");
                this.id = object.getString("id");
                this.name = object.getString("name");
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public final String toString() {
            return "Bean{" +
                    "pos=" + pos +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    /**
     * 是否@了我
     */
    public static boolean isAtMessage(IMMessage message) {
        // 只支持群聊
        if (message.getSessionType() != SessionTypeEnum.Team) {
            return false;
        }

        // 只处理文本消息和回复类消息（有ReplyAttachment）
        boolean isTextType = (message.getMsgType() == MsgTypeEnum.text);
        boolean isReplyType = message.getAttachment() != null
                && message.getAttachment() instanceof ReplyAttachment;

        if (!isTextType && !isReplyType) {
            return false;
        }

        // 通过remoteExt判断
        if (message.getRemoteExtension() != null) {
            try {
                // Each team_refer entry is a map whose "uid" value is a member account; a wrong
                // shape throws a ClassCastException, which the catch below turns into false.
                List<Map> uids = (List<Map>) message.getRemoteExtension().get("team_refer");
                if (uids == null || uids.isEmpty()) {
                    return false;
                }

                Set<String> uidSet = new HashSet<>();
                for (int i = 0; i < uids.size(); i++) {
                    Log.i("kkk--->",
                            "isAtYou: " + uids.get(i).get("uid") + " " + NimKit.getAccount() + " " + uids.size());
                    uidSet.add((String) uids.get(i).get("uid"));
                }

                // A direct mention counts even when the sender is the current account; the "0"
                // entry, meaning everyone, counts only for messages from someone else.
                if (uidSet.contains(NimKit.getAccount())) {
                    return true;
                } else if (uidSet.contains("0")
                        && !TextUtils.equals(message.getFromAccount(), NimKit.getAccount())) {
                    // 如果@全部
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
