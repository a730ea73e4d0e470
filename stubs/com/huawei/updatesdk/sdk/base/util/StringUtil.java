// Stand-in for the Huawei update SDK's string helper (com.huawei.updatesdk, not served by any
// registry): gives the text written as a multipart form field's value.
package com.huawei.updatesdk.sdk.base.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** A missing value is sent as an empty field. */
    public static String toFormValue(String value) {
        return value == null ? "" : value;
    }
}
