package com.prirator.android.lib.capability.request.file.upload;

/** 文件分片上传任务回调 */
public interface FileTaskCallBack {

  /** 任务执行进度 */
  void onProcess(String taskId, long total, long uploadDone, String fileId, String recId, String dataVersion);

  /** 任务执行成功 */
  void onSuccessful(String taskId, String fileId, String recId);

  /** 任务执行失败 */
  void onFailure(String taskId, Throwable error);

  /** 任务取消 */
  void onCanceled(String taskId);

  /** 任务重传 */
  void onReStart(String taskId);
}
