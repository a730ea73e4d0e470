// Stand-in for the Huawei update SDK's application holder (com.huawei.updatesdk, not served by any
// registry): one instance that carries the application context (null until the SDK is given one).
package com.huawei.updatesdk.sdk.service.app;

import android.content.Context;

public final class ApplicationWrapper {
    private static ApplicationWrapper instance;
    public Context context;

    public static synchronized ApplicationWrapper getInstance() {
        if (instance == null) {
            instance = new ApplicationWrapper();
        }
        return instance;
    }
}
