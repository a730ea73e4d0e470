/*
 * Type-7 attachment carrying an EmojiInfo: the parser uses the no-argument constructor and fills
 * emoji from the data object, while the one-argument constructor builds an outgoing message whose
 * emoji is serialized back as data.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.EmojiInfo;

public final class EmojiMessage extends CustomAttachment {

    public EmojiInfo emoji;

    public EmojiMessage() {
        super(7);
    }

    public EmojiMessage(EmojiInfo emoji) {
        super(7);
        this.emoji = emoji;
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        try {
            emoji = JSON.toJavaObject(data, EmojiInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(emoji);
    }
}
