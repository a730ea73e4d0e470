/*
 * Maps a chat message to the message-item class that renders it. Text messages and tip messages
 * are decided by message type; every other message is decided by its attachment class through
 * viewClassMap. The map is filled by the static block and may be extended through register().
 * resolveViewClass walks up the attachment's type hierarchy until a registered class is found,
 * falling back to UnknownHolder. getTypeCount reports the number of distinct item classes the map
 * can produce, plus the two fixed ones.
 */
package im.yixin.b.qiye.module.session.messageitem;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

/**
 * 消息项附件注册表
 */
public final class AttachmentViewRegistry {

    /**
     * 消息类型对应ViewHolder Class 映射
     */
    private static HashMap<Class<? extends MsgAttachment>, Class<? extends BaseMessageItem>> viewClassMap = new HashMap<>();
    /**
     * Used only for tip messages; while unset, tip messages resolve to UnknownHolder.
     */
    private static Class<? extends BaseMessageItem> defaultViewClass;

    static {
        // Built-in registrations run once, when the class is first loaded, before any lookup can
        // happen.
        register(ImageAttachment.class, ImageViewHolder2.class);
        register(AudioAttachment.class, AudioMessageItem.class);
        register(NotificationAttachment.class, NotificationViewHolder.class);
        register(FileAttachment.class, FileViewHolder2.class);
    }

    /**
     * 注册消息索引
     */
    public static void register(Class<? extends MsgAttachment> attachmentClass, Class<? extends BaseMessageItem> viewClass) {
        // Registering the same attachment class twice replaces the earlier view class, because the
        // map keeps one value per key.
        viewClassMap.put(attachmentClass, viewClass);
    }

    public static void setDefaultViewClass(Class<? extends BaseMessageItem> defaultViewClass) {
        AttachmentViewRegistry.defaultViewClass = defaultViewClass;
    }

    /**
     * 根据消息解析对应的ViewClass
     */
    public static Class<? extends BaseMessageItem> resolveViewClass(IMMessage message) {

        // Text and tip messages are answered before any attachment lookup, so registering
        // attachment classes cannot change how they are shown.
        if (message.getMsgType() == MsgTypeEnum.text) {
            return TextHolder.class;
        }

        if (message.getMsgType() == MsgTypeEnum.tip) {
            return defaultViewClass == null ? UnknownHolder.class : defaultViewClass;
        }

        Class<? extends BaseMessageItem> vhClass = null;
        Class<? extends MsgAttachment> targetClass = null;
        // A message without an attachment leaves targetClass null, so the loop below exits at once
        // and the result is UnknownHolder.
        if (message.getAttachment() != null) {
            targetClass = message.getAttachment().getClass();
        }

        // Each pass tries one class. On a miss, the superclass is tried next if it still
        // implements MsgAttachment. Only when it does not is the first MsgAttachment interface
        // tried. For example, an unregistered subclass of ImageAttachment misses on the first
        // pass, then resolves to ImageViewHolder2 on the second.
        while (vhClass == null) {
            if (targetClass == null) break;
            vhClass = viewClassMap.get(targetClass);

            if (vhClass == null) {
                // 找不到, 寻找当前类的父类
                Class<?> cls = targetClass;
                // Cleared first so that the loop ends when neither a suitable superclass nor an
                // interface is found.
                targetClass = null;
                Class<?> parentCls = cls.getSuperclass();
                if (parentCls != null && MsgAttachment.class.isAssignableFrom(parentCls)) {
                    targetClass = (Class<? extends MsgAttachment>) parentCls;
                } else {

                    // 其父类未注册，寻找一个接口类
                    Class<?>[] interfaces = cls.getInterfaces();
                    // Only the interfaces declared directly on cls are searched, and only the
                    // first that extends MsgAttachment is used.
                    for (Class<?> inter : interfaces) {
                        if (MsgAttachment.class.isAssignableFrom(inter)) {
                            targetClass = (Class<? extends MsgAttachment>) inter;
                            break;
                        }
                    }
                }
            }
        }

        return vhClass == null ? UnknownHolder.class : vhClass;
    }

    /**
     * 获取ViewHolder的ViewType数量
     */
    public static int getTypeCount() {
        // + UnknownHolder + TextHolder
        return viewClassMap.size() + 2;
    }

}
