package im.yixin.b.qiye.module.clouddisk.exceptions;

/**
 * Thrown before a cloud-disk request goes out when the device has no network.
 */
public class NetworkNotAvailableException extends Exception {

    private static final long serialVersionUID = -3510458627045935377L;

    private final String mRequestUrl;

    public NetworkNotAvailableException(String message, String requestUrl) {
        super(message + ": " + requestUrl);
        mRequestUrl = requestUrl;
    }
}
