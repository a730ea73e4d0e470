package im.yixin.b.qiye.common.pinyin;

import android.icu.text.Transliterator;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin of the common Chinese characters (CJK unified ideographs U+4E00..U+9FA5), from the
 * platform's Han-Latin transliteration: lower case, without tones.
 */
public final class PinyinTable {

    private static final char FIRST = '\u4e00';
    private static final char LAST = '\u9fa5';

    private static final char[] KEYPAD = {
            /*a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z*/
            '2', '2', '2', '3', '3', '3', '4', '4', '4', '5', '5', '5', '6', '6', '6', '7',
            '7', '7', '7', '8', '8', '8', '9', '9', '9', '9',
    };

    private static final Map<Character, String> cache = new HashMap<Character, String>();

    private static Transliterator transliterator;

    private PinyinTable() {
    }

    /** The character's index in the table, -1 when it is no Chinese character of the table. */
    public static int indexOf(char c) {
        return c >= FIRST && c <= LAST ? c - FIRST : -1;
    }

    /** The character's pinyin, or null when it has none. */
    public static synchronized String getPinyin(char c) {
        if (indexOf(c) == -1) {
            return null;
        }
        Character key = c;
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        String pinyin = null;
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            String s = transliterator.transliterate(String.valueOf(c)).trim();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch >= 'a' && ch <= 'z') {
                    sb.append(ch);
                }
            }
            if (sb.length() > 0) {
                pinyin = sb.toString();
            }
        } catch (RuntimeException e) {
            pinyin = null;
        }
        cache.put(key, pinyin);
        return pinyin;
    }

    /** The pinyin as phone keypad digits (abc=2 ... wxyz=9), or null. */
    public static String getKeypadCode(char c) {
        String pinyin = getPinyin(c);
        if (pinyin == null) {
            return null;
        }
        char[] digits = new char[pinyin.length()];
        for (int i = 0; i < pinyin.length(); i++) {
            digits[i] = KEYPAD[pinyin.charAt(i) - 'a'];
        }
        return new String(digits);
    }
}
