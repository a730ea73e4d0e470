// Stands in for the NetEase IM SDK (NIM): result codes handed to callbacks.
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EUNKNOWN = 400;
    public static final int RES_EUIDPASS = 302;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_ETIMEOUT = 408;
    public static final int RES_TEAM_ENACCESS = 802;
    public static final int RES_EXCEPTION = 1000;
}
