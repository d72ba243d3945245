/*
 * Callback for a file transfer, reporting progress and then an outcome plus completion.
 */
package com.prirator.android.lib.capability.request.file;

/**
 * IFileRequestResult
 * description: 文件请求结果回调
 *
 */
public interface IFileRequestResult {

  /** 文件传输进度 */
  void update(long progress, long total, boolean done);

  /**
   * result is the transfer's outcome object; its type is left to the caller.
   */
  void onSuccessful(Object result);

  void onFailure(String errorMsg, int errorCode, Object result);

  void onCompleted();
}
