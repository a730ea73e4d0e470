/*
 * Holds five strings, url, appKey, nonce, timestamp and signature, in a Serializable bean. Each
 * setter stores its argument unchanged; nothing here computes or verifies signature from the other
 * fields.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ValidateJsReqInfo implements Serializable {

    private String url;
    private String appKey;
    private String nonce;
    /**
     * timestamp is kept as a String, so the caller picks its text form; no number parsing happens
     * here.
     */
    private String timestamp;
    private String signature;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
