// Stands in for the NetEase IM SDK (NIM): the client state in the app's process (context, options, account,
// status, the account's store) and the observers, which fire on the main thread.
package com.netease.nimlib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimCore {
    public static Context context;
    public static SDKOptions options;
    public static String account;
    public static StatusCode status = StatusCode.UNLOGIN;
    public static MsgAttachmentParser attachmentParser;
    public static IMMessageFilter messageFilter;
    public static String chattingAccount;
    public static boolean notificationOn = true;
    private static NimStore store;
    private static Handler handler;
    private static final Map<String, List<Observer>> observers = new HashMap<>();

    private NimCore() {
    }

    public static synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    /** The SDK's storage root: the dir SDKOptions names, else the app's files dir. */
    public static String rootDir() {
        String root = options != null ? options.sdkStorageRootPath : null;
        if (TextUtils.isEmpty(root)) {
            root = new File(context.getFilesDir(), "nim").getPath();
        }
        return root.endsWith("/") ? root : root + "/";
    }

    /** The logged-in account's attachment folder. */
    public static String fileDir() {
        String dir = rootDir() + (account == null ? "_" : account) + "/file/";
        new File(dir).mkdirs();
        return dir;
    }

    /** The logged-in account's store; opened on first use after login. */
    public static synchronized NimStore store() {
        if (store == null || !TextUtils.equals(store.account, account)) {
            if (store != null) {
                store.close();
            }
            store = new NimStore(account == null ? "_" : account, rootDir());
        }
        return store;
    }

    public static synchronized void closeStore() {
        if (store != null) {
            store.close();
            store = null;
        }
    }

    /** A fresh start (NIMClient.init): nothing logged in, no observers, no store open. */
    public static synchronized void reset() {
        closeStore();
        account = null;
        status = StatusCode.UNLOGIN;
        chattingAccount = null;
        attachmentParser = null;
        messageFilter = null;
        notificationOn = true;
        handler = null;
        synchronized (observers) {
            observers.clear();
        }
    }

    public static void observe(String event, Observer<?> observer, boolean register) {
        synchronized (observers) {
            List<Observer> list = observers.get(event);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(event, list);
            }
            if (register) {
                if (!list.contains(observer)) {
                    list.add(observer);
                }
            } else {
                list.remove(observer);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void fire(String event, final Object value) {
        final List<Observer> list;
        synchronized (observers) {
            List<Observer> l = observers.get(event);
            if (l == null || l.isEmpty()) {
                return;
            }
            list = new ArrayList<>(l);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer o : list) {
                    o.onEvent(value);
                }
            }
        });
    }

    public static void setStatus(StatusCode code) {
        status = code;
        fire("onlineStatus", code);
    }
}
