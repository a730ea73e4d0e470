package im.yixin.b.qiye.common.ui.views.widget.materialedittext.validation;

import android.support.annotation.NonNull;

/**
 * Validator
 * <p/>
 * Class to validate the user input.
 */
public abstract class Validator {
    protected String text;

    /**
     * 检查内容是否有效
     *
     * @return 内容是否有效
     */
    public abstract boolean isValid();

    /**
     * Annotated non-null, so a subclass must set text before this is called.
     */
    public @NonNull
    final String getText() {
        return text;
    }
}
