// Stands in for the NetEase IM SDK (NIM): the entry point. init keeps the context and options and logs in
// again with stored login info; getService hands out the services.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.server.NimServer;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    private NIMClient() {
    }

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCore.reset();
        NimServer.reset();
        NimCore.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NimCore.options = options != null ? options : new SDKOptions();
        if (info != null) {
            // logs in again once the app has set up (and registered its observers), as the SDK does
            final LoginInfo login = info;
            NimCore.post(new Runnable() {
                @Override
                public void run() {
                    AuthService.doLogin(login);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service: " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    public static String getSdkStorageDirPath() {
        return NimCore.rootDir();
    }

    public static void toggleNotification(boolean on) {
        NimCore.notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimCore.options.statusBarNotificationConfig = config;
    }
}
