package im.yixin.b.qiye.module.sticker.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji the input panel offers. Messages carry an emoji as its text tag, for example "[微笑]";
 * the views draw the tag as the emoji it names.
 */
public class EmojiManager {

    private static final Map<String, String> TAGS = new LinkedHashMap<String, String>();

    static {
        TAGS.put("[微笑]", "\uD83D\uDE42");
        TAGS.put("[大笑]", "\uD83D\uDE00");
        TAGS.put("[偷笑]", "\uD83D\uDE0F");
        TAGS.put("[哭]", "\uD83D\uDE2D");
        TAGS.put("[汗]", "\uD83D\uDE05");
        TAGS.put("[害羞]", "\uD83D\uDE0A");
        TAGS.put("[生气]", "\uD83D\uDE20");
        TAGS.put("[惊讶]", "\uD83D\uDE2E");
        TAGS.put("[酷]", "\uD83D\uDE0E");
        TAGS.put("[亲亲]", "\uD83D\uDE18");
        TAGS.put("[思考]", "\uD83E\uDD14");
        TAGS.put("[睡觉]", "\uD83D\uDE34");
        TAGS.put("[再见]", "\uD83D\uDC4B");
        TAGS.put("[强]", "\uD83D\uDC4D");
        TAGS.put("[弱]", "\uD83D\uDC4E");
        TAGS.put("[握手]", "\uD83E\uDD1D");
        TAGS.put("[OK]", "\uD83D\uDC4C");
        TAGS.put("[鼓掌]", "\uD83D\uDC4F");
        TAGS.put("[爱心]", "\u2764\uFE0F");
        TAGS.put("[玫瑰]", "\uD83C\uDF39");
        TAGS.put("[咖啡]", "\u2615");
        TAGS.put("[蛋糕]", "\uD83C\uDF82");
        TAGS.put("[太阳]", "\u2600\uFE0F");
        TAGS.put("[月亮]", "\uD83C\uDF19");
    }

    /**
     * The emoji a tag names, or null when the tag is not one of ours.
     */
    public static String getEmoji(String tag) {
        return TAGS.get(tag);
    }

    /**
     * The tags in the picker's order.
     */
    public static List<String> getTags() {
        return Collections.unmodifiableList(new ArrayList<String>(TAGS.keySet()));
    }
}
