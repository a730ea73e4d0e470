/*
 * Final checked exception that extends Exception directly, so handlers that catch BaseException do
 * not catch it.
 */
package im.yixin.b.qiye.common.exception;

/**
 * 可被检查的异常
 */
public final class CheckedException extends Exception {

    private static final long serialVersionUID = -4671155544127781269L;

    public CheckedException() {
        super();
    }

    public CheckedException(String detailMessage) {
        super(detailMessage);
    }
}
