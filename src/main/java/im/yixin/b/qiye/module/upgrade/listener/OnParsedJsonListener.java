/*
 * Callback that receives a parsed result of type T.
 */
package im.yixin.b.qiye.module.upgrade.listener;

public interface OnParsedJsonListener<T> {
    void finish(T t);
}
