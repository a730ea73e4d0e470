/*
 * Final BaseException subtype that can wrap another Throwable as its cause, or hold just a message
 * or nothing.
 */
package im.yixin.b.qiye.common.exception;

/**
 * 链式异常
 */
public final class ChainedException extends BaseException {

    private static final long serialVersionUID = 390385995915958699L;

    public ChainedException() {
    }

    public ChainedException(String detailMessage) {
        super(detailMessage);
    }

    public ChainedException(Throwable throwable) {
        super(throwable);
    }
}
