package im.yixin.b.qiye.module.session.reply.model;

/**
 * 回复信息（字段名即 JSON 键名）
 */
public class RepliedMessage {
    /**
     * Field names are the JSON keys of stored attachments, so renaming one stops existing messages
     * from reading back.
     */
    public String a; // 用户ID
    public String b; // 文本内容
    public String c;
    public String d; // 原消息ID
}
