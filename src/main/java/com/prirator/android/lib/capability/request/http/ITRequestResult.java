/*
 * Callback contract for one typed HTTP result.
 */
package com.prirator.android.lib.capability.request.http;

/**
 * ITRequestResult
 * description: http请求结果回调,先回调onCompleted,再回调onSuccessful或onFailure
 *
 */
public interface ITRequestResult<T> {

  void onSuccessful(T entity);

  void onFailure(String errorMsg, int errorCode, T entity);

  void onCompleted();
}
