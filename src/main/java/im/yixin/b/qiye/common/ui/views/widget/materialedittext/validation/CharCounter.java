/*
 * Abstract base whose subclasses supply a character length through getLength.
 */
package im.yixin.b.qiye.common.ui.views.widget.materialedittext.validation;

public abstract class CharCounter {
    public abstract int getLength();
}
