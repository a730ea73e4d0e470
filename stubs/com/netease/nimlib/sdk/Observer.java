// Stands in for the NetEase IM SDK (NIM): an event listener the app registers with an observer service.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
