// Stands in for the NetEase IM SDK (NIM): the server addresses of a private deployment.
package com.netease.nimlib.sdk;

public class ServerAddresses {
    public String publicKey;
    public String lbs;
    public String defaultLink;
    public boolean nosSupportHttps;
    public String nosUploadLbs;
    public String nosDownloadUrlFormat;
    public String nosUploadDefaultLink;
}
