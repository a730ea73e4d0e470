// Stands in for the NetEase IM SDK (NIM): the future a service call returns; its callback runs on the main thread.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

public class NimFuture<T> implements AbortableFuture<T> {
    private boolean done;
    private boolean aborted;
    private int code;
    private T result;
    private Throwable exception;
    private RequestCallback<T> callback;

    public static <T> NimFuture<T> success(T result) {
        NimFuture<T> f = new NimFuture<>();
        f.succeed(result);
        return f;
    }

    public static <T> NimFuture<T> failure(int code) {
        NimFuture<T> f = new NimFuture<>();
        f.fail(code);
        return f;
    }

    public synchronized void succeed(T result) {
        this.code = 200;
        this.result = result;
        finish();
    }

    public synchronized void fail(int code) {
        this.code = code;
        finish();
    }

    public synchronized void error(Throwable e) {
        this.exception = e;
        finish();
    }

    private void finish() {
        done = true;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    @Override
    public synchronized boolean abort() {
        if (done) {
            return false;
        }
        aborted = true;
        return true;
    }

    public synchronized boolean isAborted() {
        return aborted;
    }

    private void deliver() {
        if (!done || aborted || callback == null) {
            return;
        }
        final RequestCallback<T> cb = callback;
        callback = null;
        final int c = code;
        final T r = result;
        final Throwable e = exception;
        NimCore.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    cb.onException(e);
                } else if (c == 200) {
                    cb.onSuccess(r);
                } else {
                    cb.onFailed(c);
                }
            }
        });
    }
}
