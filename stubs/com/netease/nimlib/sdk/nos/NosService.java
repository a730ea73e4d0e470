// Stands in for the NetEase IM SDK (NIM): file upload to the file store; the file is kept by NimServer on
// local storage and its url handed back.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.server.NimServer;

import java.io.File;

public class NosService {
    public AbortableFuture<String> upload(File file, String mimeType) {
        String url = file == null ? null : NimServer.upload(file.getPath());
        return url != null ? NimFuture.success(url) : NimFuture.<String>failure(ResponseCode.RES_ENONEXIST);
    }
}
