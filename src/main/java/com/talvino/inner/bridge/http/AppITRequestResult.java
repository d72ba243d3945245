/*
 * Listener contract that AppRequestCallBack uses to deliver parsed results or errors.
 */
package com.talvino.inner.bridge.http;

import java.util.List;

public interface AppITRequestResult<T> {
    abstract void onSuccessful(List<T> result);

    abstract void onFailure(String errorMsg, int errorCode, T entity);

    abstract void onCompleted();
}
