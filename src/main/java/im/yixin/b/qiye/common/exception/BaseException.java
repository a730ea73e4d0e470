/*
 * Checked exception base that carries either a message or a wrapped cause. AuthException,
 * ChainedException and InvalidArgumentException extend it.
 */
package im.yixin.b.qiye.common.exception;

/**
 * 基础异常
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = -4721619449877694511L;

    public BaseException() {
        super();
    }

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }
}
