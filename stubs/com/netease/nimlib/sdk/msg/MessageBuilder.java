// Stands in for the NetEase IM SDK (NIM): builds messages with a new id and the current time.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimStore;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public final class MessageBuilder {
    private MessageBuilder() {
    }

    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        IMMessage m = new IMMessage(UUID.randomUUID().toString().replace("-", ""), sessionId, type, msgType,
                System.currentTimeMillis());
        m.setFromAccount(NimCore.account);
        return m;
    }

    private static void fill(FileAttachment a, File file, String displayName) {
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            a.setExtension(name.substring(dot + 1));
        }
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    /** A tip shown in the session; its text is set by the caller. */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip);
    }

    /**
     * The nosScene argument is ignored here and in the audio and file builders, which keep only
     * the local path and size. The SDK uses it to choose the scene under which the file is
     * uploaded.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName,
                                               String nosScene) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.image);
        ImageAttachment a = new ImageAttachment();
        fill(a, file, displayName);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        a.setWidth(Math.max(o.outWidth, 0));
        a.setHeight(Math.max(o.outHeight, 0));
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration,
                                               String nosScene) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.audio);
        AudioAttachment a = new AudioAttachment();
        fill(a, file, file.getName());
        a.setDuration(duration);
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName,
                                              String nosScene) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.file);
        FileAttachment a = new FileAttachment();
        fill(a, file, displayName);
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.custom);
        m.setAttachment(attachment);
        return m;
    }

    /** An empty message: only a session and a time, used as the anchor of queries. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        IMMessage m = new IMMessage(null, sessionId, type, MsgTypeEnum.undef, time);
        return m;
    }

    /** A copy of the message (content, attachment, extensions) for another session. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        IMMessage m = create(sessionId, type, message.getMsgType());
        m.setContent(message.getContent());
        if (message.getAttachment() != null) {
            m.setAttachment(NimStore.parseAttachment(message.getMsgType(), message.getAttachment().toJson(false)));
        }
        if (message.getRemoteExtension() != null) {
            m.setRemoteExtension(new HashMap<>(message.getRemoteExtension()));
        }
        m.setConfig(message.getConfig());
        return m;
    }
}
