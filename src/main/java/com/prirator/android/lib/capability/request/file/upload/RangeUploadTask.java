package com.prirator.android.lib.capability.request.file.upload;

/** 分片上传任务,异常信息中以其类名标记分片上传 */
public class RangeUploadTask {
}
