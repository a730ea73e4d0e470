package im.yixin.b.qiye.module.sticker.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws the emoji tags of a text ("[微笑]") as emoji image spans, and optionally turns HTML anchors
 * ({@code <a href="url">label</a>}) into link spans. The spans cover the tag text itself, so a
 * spanned text keeps the length and indices of the plain text.
 */
public class MoonUtil {

    private static final float DEFAULT_SCALE = 0.6f;
    private static final float EMOJI_BASE_DP = 40f;

    private static final Pattern EMOJI_TAG = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");
    private static final Pattern A_TAG = Pattern.compile("<a\\s+href=\"([^\"]*)\"\\s*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE);

    public static SpannableString identifyFaceExpression(Context context, View textView, String value, int align) {
        return identifyFaceExpression(context, textView, value, align, DEFAULT_SCALE);
    }

    /**
     * Sets the spanned text on the view when it is a TextView, and returns it.
     */
    public static SpannableString identifyFaceExpression(Context context, View textView, String value, int align,
                                                         float scale) {
        SpannableString span = makeSpannableStringTags(context, value, scale, align, false);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(span);
        }
        return span;
    }

    public static SpannableString identifyFaceExpressionAndATags(Context context, View textView, String value,
                                                                 int align) {
        SpannableString span = makeSpannableStringTags(context, value, DEFAULT_SCALE, align, true);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(span);
        }
        return span;
    }

    /**
     * The text with its emoji tags as image spans; with aTags, anchors become their label with a
     * link span. Returns an empty span for an empty text.
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align,
                                                          boolean aTags) {
        if (TextUtils.isEmpty(value)) {
            return new SpannableString("");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (aTags) {
            Matcher a = A_TAG.matcher(value);
            int last = 0;
            while (a.find()) {
                builder.append(value, last, a.start());
                int start = builder.length();
                builder.append(a.group(2));
                builder.setSpan(new URLSpan(a.group(1)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = a.end();
            }
            builder.append(value, last, value.length());
        } else {
            builder.append(value);
        }
        addEmojiSpans(context, builder, 0, builder.length(), scale, align);
        return new SpannableString(builder);
    }

    /**
     * Adds emoji spans to the tags found in the part of the input just typed or pasted (start,
     * count), widened to whole tags.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (count <= 0 || editable.length() < start + count) {
            return;
        }
        int from = Math.max(0, start - 8);
        int to = Math.min(editable.length(), start + count + 8);
        addEmojiSpans(context, editable, from, to, DEFAULT_SCALE, ImageSpan.ALIGN_BOTTOM);
    }

    private static void addEmojiSpans(Context context, android.text.Spannable text, int from, int to, float scale, int align) {
        Matcher m = EMOJI_TAG.matcher(text.subSequence(from, to));
        int size = (int) (EMOJI_BASE_DP * scale * context.getResources().getDisplayMetrics().density);
        while (m.find()) {
            String emoji = EmojiManager.getEmoji(m.group());
            if (emoji == null) {
                continue;
            }
            int s = from + m.start();
            int e = from + m.end();
            if (text.getSpans(s, e, ImageSpan.class).length > 0) {
                continue;
            }
            Drawable d = new EmojiDrawable(emoji, size);
            d.setBounds(0, 0, size, size);
            int spanAlign = align == ImageSpan.ALIGN_BASELINE ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM;
            text.setSpan(new ImageSpan(d, spanAlign), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Draws one emoji character in a square.
     */
    private static class EmojiDrawable extends Drawable {
        private final String emoji;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EmojiDrawable(String emoji, int size) {
            this.emoji = emoji;
            paint.setTextSize(size * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            Paint.FontMetrics fm = paint.getFontMetrics();
            float y = b.exactCenterY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(emoji, b.exactCenterX(), y, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
