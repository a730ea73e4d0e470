/*
 * Finds where a typed query matches text in one of three ways: literally, by the first pinyin
 * letter of each character, or by spelling out a character's full pinyin. Keys can be plain
 * letters or phone-keypad digits. indexOf and contains try each start offset in turn, reset the
 * per-thread matcher there, and feed it the query one key at a time through advance(); the first
 * offset where every key is accepted wins. advance() tracks two paths at once: the direct walk
 * through the source, and a pending pinyin spelling begun at an earlier character.
 */
package im.yixin.b.qiye.common.pinyin;

import android.text.TextUtils;

/**
 * 拼音匹配器
 */
public final class PinyinMatcher {
    /**
     * Each thread reuses its own matcher, so searches on different threads do not share its state.
     */
    private static final ThreadLocal<PinyinMatcher> instancePool = new ThreadLocal<PinyinMatcher>() {
        @Override
        protected PinyinMatcher initialValue() {
            return new PinyinMatcher();
        }
    };

    /**
     * Phone keypad digit for each letter, indexed by c - 'a'; for example, 's' at index 18 gives
     * '7'.
     */
    private static final char[] KEYPAD = new char[]{
         /*a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z*/
            '2', '2', '2', '3', '3', '3', '4', '4', '4', '5', '5', '5', '6', '6', '6', '7',
            '7', '7', '7', '8', '8', '8', '9', '9', '9', '9',
    };

    // flags
    private boolean keypadMode;  // 九宫格(数字键)模式 or 全文模式

    // source
    private String source;      // 源字符串
    /**
     * Next source index to compare; once every key is accepted it is the exclusive end of the
     * match.
     */
    private int position;       // 当前匹配到的字符串位置

    // states
    private boolean matching;           // 匹配进行中
    private String pending;             // 待决断的拼音串结果
    /**
     * Source index just after the character being spelled; position jumps back here when that
     * spelling completes.
     */
    private int anchor;                 // 待决断的拼音串锚点
    private int pendingIndex;           // 待决断的拼音串的匹配进度

    private static PinyinMatcher obtain(boolean keypadMode) {
        PinyinMatcher matcher = instancePool.get();
        matcher.keypadMode = keypadMode;
        return matcher;
    }

    private void reset(String source, int startPos) {
        this.source = source;
        this.position = startPos;
        this.matching = true;

        this.pending = null;
        this.anchor = -1;
        this.pendingIndex = -1;
    }

    /**
     * Take a source character whose pinyin string is "zhang". Key 'z' matches its first letter, so
     * position steps past it and "zhang" becomes pending at index 1. Keys 'h', 'a' and 'n' consume
     * pending while matching is false, which pauses the direct path. At 'g' pending finishes, and
     * position returns to anchor so the next key tests the following character. A key that fits
     * neither path returns false.
     */
    private boolean advance(final char key) {
        // 拼音校验器，不对匹配成功的串作校验
        boolean pendingMatching = false;
        boolean pendingFinished = false;
        if (pending != null) {
            pendingMatching = (pending.charAt(pendingIndex++) == key);
            pendingFinished = (pendingIndex == pending.length());
            if (!pendingMatching || pendingFinished) {
                pending = null;
            }
        }

        char c = 0;
        boolean sourceMatching = false;
        String newPinyin = null;        // 表示需要新启动的拼音校验器

        // 源串校验
        if (matching && position < source.length()) {
            c = source.charAt(position);
            // In keypad mode, letters compare by keypad digit and other characters literally. In
            // plain mode, only the source is folded to lowercase, so keys must already be
            // lowercase.
            if (keypadMode
                    ? ('a' <= c && c <= 'z')        // Lower-case letters.
                    ? KEYPAD[c - 'a'] == key        // 直接看对应九宫格上的匹配情况
                    : ('A' <= c && c <= 'Z')
                            ? KEYPAD[c - 'A'] == key
                            : c == key
                    : ('A' <= c && c <= 'Z')
                            ? c + 'a' - 'A' == key
                            : c == key) {
                sourceMatching = true;
            }

            // 源字符不直接匹配时，按其拼音串的首字符匹配
            if (!sourceMatching) {
                newPinyin = keypadMode ? PinyinTable.getKeypadCode(c) : PinyinTable.getPinyin(c);
                if (newPinyin != null && newPinyin.charAt(0) == key) {
                    sourceMatching = true;
                } else {
                    newPinyin = null;
                }
            }
        }
        // Not matching and On the end of source, set matching result FALSE!!!

        if (!pendingMatching && !sourceMatching) {    // 源串和拼音串同时失败的情况，pending 必定为 null 且本次匹配失败
            return false;
        }
        if (sourceMatching) {
            position++;
            // When both paths accept a key, the older spelling is kept and the new character's
            // pinyin is not started.
            if (!pendingMatching) {
                pending = null; // restart pending phase
                if (newPinyin != null && newPinyin.length() > 1) {
                    pending = newPinyin;
                    pendingIndex = 1;
                    anchor = position;      // NOTE position already step on current index
                }
            }
        } else if (pendingFinished) {
            position = anchor;
            sourceMatching = true;
        }

        // Stays false while only a spelling is in progress, so the next key can be accepted only
        // by the pending string.
        matching = sourceMatching;
        return true;
    }

    /**
     * 获取匹配区段位置
     *
     * @param keypadMode 九宫格数字匹配模式(false 为原文/拼音匹配)
     * @param source     元文本
     * @param substring  待搜索召回的子串
     * @return Array [from:to)
     */
    public static final int[] indexOf(boolean keypadMode, final String source, final String substring) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(substring)) {
            return null;
        }
        final PinyinMatcher matcher = obtain(keypadMode);

        LOOP:
        for (int i = 0; i < source.length(); i++) {
            matcher.reset(source, i);

            for (int p = 0; p < substring.length(); p++) {
                char key = substring.charAt(p);
                boolean matching = matcher.advance(key);
                if (!matching) {
                    continue LOOP;
                }
            }
            // Take query "zs" against two characters whose pinyin is "zhang" and "san". 's' fails
            // the pending "zhang" but matches the second character's initial, which gives [0, 2).
            return new int[]{i, matcher.position};
        }

        return null;
    }

    /**
     * 原文/拼音匹配测试
     */
    public static final boolean contains(boolean keypadMode, final String source, final String substring) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(substring)) {
            return false;
        }
        final PinyinMatcher matcher = obtain(keypadMode);

        LOOP:
        for (int i = 0; i < source.length(); i++) {
            matcher.reset(source, i);

            for (int p = 0; p < substring.length(); p++) {
                char key = substring.charAt(p);
                boolean matching = matcher.advance(key);
                if (!matching) {
                    continue LOOP;
                }
            }
            return true;
        }

        return false;
    }
}
