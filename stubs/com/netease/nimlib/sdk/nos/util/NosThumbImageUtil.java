// Stands in for the NetEase IM SDK (NIM): thumbnail urls of stored images. Files kept by the local file
// store have no thumbnail service: their url is the image itself; http urls get the thumbnail query.
package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

public final class NosThumbImageUtil {
    private NosThumbImageUtil() {
    }

    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        String mode = type == NosThumbParam.ThumbType.Crop ? "z" : (type == NosThumbParam.ThumbType.External ? "x" : "y");
        return url + (url.contains("?") ? "&" : "?") + "imageView&thumbnail=" + width + mode + height;
    }
}
