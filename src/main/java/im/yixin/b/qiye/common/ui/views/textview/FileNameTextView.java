/*
 * Shows a file name, and when it would need more lines than the limit, replaces the middle with
 * "..." while keeping the end of the extension visible. onTextChanged records the caller's full
 * text and flags a rebuild. onDraw then shortens the text lazily against the current width and
 * writes the result back through setText. updatingText keeps that write from overwriting the
 * recorded original.
 */
package im.yixin.b.qiye.common.ui.views.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import im.yixin.qiye.common.file.FileUtil;

public class FileNameTextView extends PatchedTextView {
    private int maxLines = -1;

    private float spacingMultiplier = 1;

    private float spacingAdd = 0;

    private String originalText;

    private boolean needsUpdate;

    private boolean updatingText;

    private boolean ellipsized;

    public FileNameTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readMaxLines(attrs);
    }

    public FileNameTextView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        readMaxLines(attrs);
    }

    private void readMaxLines(final AttributeSet attrs) {
        // Reads android:maxLines from XML, defaulting to 2. attrs must not be null.
        maxLines = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "maxLines", 2);
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        // Forces the shortened text to be rebuilt on the next draw.
        this.needsUpdate = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        this.spacingAdd = add;
        this.spacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    /**
     * Does nothing, so callers cannot turn platform ellipsizing on. onDraw also clears it through
     * super.
     */
    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // Ellipsize is not supported
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Changes made by onDraw's own setText are skipped, so originalText keeps the full name.
        if (!updatingText) {
            this.originalText = text.toString();
            this.needsUpdate = true;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (needsUpdate) {
            super.setEllipsize(null);
            int maxLines = getMaxLines();
            String text = originalText;
            boolean ellipsized = false;
            // A limit of -1 means no limit, and the text is left untouched.
            if (maxLines != -1) {
                Layout layout = createWorkingLayout(text);
                if (layout.getLineCount() > maxLines) {
                    String fileExt = FileUtil
                            .getFileExtension(originalText);
                    // A longer extension keeps only its last six characters. For example, an
                    // eight-character extension loses its first two.
                    int maxExtLenght = 6;
                    if (fileExt.length() > maxExtLenght) {
                        fileExt = fileExt.substring(fileExt.length() - maxExtLenght);
                    }
                    // The cut point is the end of the last allowed line minus the extension
                    // length. For example, a line end of 40 and a 4-character extension keep the
                    // first 36 characters before trimming.
                    int index = layout.getLineEnd(maxLines - 1);
                    String subText = originalText.substring(0, index
                            - fileExt.length())
                            .trim();
                    // Drops two characters per pass until the prefix, "..." and the extension fit
                    // within maxLines.
                    while (createWorkingLayout(subText + "..." + fileExt)
                            .getLineCount() > maxLines) {
                        subText = subText.substring(0, subText.length() - 2);
                    }
                    text = subText + "..." + fileExt;
                    ellipsized = true;
                }
            }
            // Writes back only when the result differs. The flag is cleared in finally, so a
            // failing setText cannot leave later edits ignored.
            if (!text.equals(this.getText())) {
                this.updatingText = true;
                try {
                    setText(text);
                } finally {
                    this.updatingText = false;
                }
            }
            this.needsUpdate = false;
            this.ellipsized = ellipsized;
        }
        super.onDraw(canvas);
    }

    /**
     * Measures at the view's current width minus its horizontal padding, so the result depends on
     * the view having been laid out.
     */
    private Layout createWorkingLayout(final String workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth()
                - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                spacingMultiplier, spacingAdd, false);
    }
}
