package im.yixin.b.qiye.common.code;

/**
 * A result code and the hint shown to the user for it.
 */
public abstract class BaseResCode {

    private final int code;

    public BaseResCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The text for the user; empty when the code needs none. */
    public abstract String hint();
}
