/*
 * Final checked BaseException subtype with no cause constructor, so callers must declare or catch
 * it.
 */
package im.yixin.b.qiye.common.exception;

/**
 * 无效参数异常
 */
public final class InvalidArgumentException extends BaseException {

    private static final long serialVersionUID = 1215476128171704218L;

    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
