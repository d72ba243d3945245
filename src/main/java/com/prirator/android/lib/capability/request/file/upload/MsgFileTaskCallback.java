package com.prirator.android.lib.capability.request.file.upload;

/** 文件上传任务回调接口 */
public interface MsgFileTaskCallback {

  /** 任务执行进度 */
  void onProcess(String taskId, long total, long uploadDone);

  /** 任务执行成功 */
  void onSuccessful(String taskId, String fileId);

  /** 任务执行失败 */
  void onFailure(String taskId, Throwable error);

  /** 任务取消 */
  void onCanceled(String taskId);
}
