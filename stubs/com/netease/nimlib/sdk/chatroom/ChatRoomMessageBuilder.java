// Stands in for the NetEase IM SDK (NIM): builds chat room messages.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class ChatRoomMessageBuilder {
    private ChatRoomMessageBuilder() {
    }

    public static IMMessage createChatRoomTextMessage(String roomId, String text) {
        return MessageBuilder.createTextMessage(roomId, SessionTypeEnum.ChatRoom, text);
    }
}
