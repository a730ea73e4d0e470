/*
 * Checked exception recording which download step failed: finding the directory, reading or
 * writing, or the MD5 check.
 */
package im.yixin.b.qiye.module.upgrade.download;

public class DownException extends Exception {
    public enum DownErrorCode {
        Directory,IO,MD5
    }
    private DownErrorCode errorCode;

    public DownException(DownErrorCode code) {
        errorCode = code;
    }

    public DownErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(DownErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
