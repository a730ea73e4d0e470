/*
 * Lowercases a text with the root locale and sets three flags: every character is a digit, every
 * character is a letter a–z, or every character is one that PinyinTable indexes.
 */
package im.yixin.b.qiye.common.pinyin;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 汉字串分类器
 */
@SuppressLint("DefaultLocale")
public final class TextClassifier {
    public final String text;
    public final boolean strictMode;
    public boolean isChinese;
    public boolean isDigits;
    public boolean isLetters;

    public TextClassifier(String text) {
        this(text, false);
    }

    public TextClassifier(String text, boolean strictMode) {
        // Lowercasing first lets "ABC" count as letters.
        this.text = TextUtils.isEmpty(text) ? text : text.toLowerCase(Locale.ROOT);
        this.strictMode = strictMode;
        classify();
    }

    private void classify() {
        // check
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // counting
        int digits = 0;
        int letters = 0;
        int chineseChars = 0;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if ('0' <= c && c <= '9') {
                digits++;
            } else if ('a' <= c && c <= 'z') {
                letters++;
            } else if (PinyinTable.indexOf(c) != -1) {
                chineseChars++;
            }
        }

        // classifying
        isDigits = (digits == text.length());
        isLetters = (letters == text.length());
        isChinese = (chineseChars == text.length());
    }
}
