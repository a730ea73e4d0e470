/*
 * Final checked exception built on BaseException, with only a no-argument constructor and a
 * message constructor, so it cannot take a cause.
 */
package im.yixin.b.qiye.common.exception;

/**
 * 授权异常
 */
public final class AuthException extends BaseException {

    private static final long serialVersionUID = -4721619449877694511L;

    public AuthException() {
        super();
    }

    public AuthException(String detailMessage) {
        super(detailMessage);
    }
}
