/*
 * Changes the user's avatar in two asynchronous steps. The local image is uploaded as a picture
 * task. Only when the upload reports a file id is a head-update request sent, carrying that id and
 * the head type. doRequest returns as soon as the task is queued, so its return says nothing about
 * either step.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.UserHeadData;
import com.zennoza.tm.tminner.android.processor.AbstractHttpOperationSupportProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.upload.MsgFileTaskCallback;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 请求 修改用户头像: 先上传头像图片, 再以文件 ID 发送 UserHeadReq (结果由 UserHeadNty 通知)
 */
public class ReqUpdateUserHeadProcessor extends AbstractHttpOperationSupportProcessor<UserHeadData, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(final UserHeadData data) {
        try {
            addUploadTask(data.getFileName(), "picture", new MsgFileTaskCallback() {
                @Override
                public void onProcess(String taskId, long total, long uploadDone) {
                }

                @Override
                public void onSuccessful(String taskId, String fileId) {
                    Messages.UserHeadReq req = Messages.UserHeadReq.newBuilder()
                            .setUserHeadType(data.getHeadType())
                            .setUserHeadId(fileId)
                            .build();
                    // Runs inside the upload callback, so the request is sent only after a
                    // successful upload. Failure and cancel only log and send nothing, and
                    // progress reports are ignored.
                    asynSend(MTCmd.REQ_UPDATE_USER_HEAD.getValue(), req);
                }

                @Override
                public void onFailure(String taskId, Throwable error) {
                    logger.error("head image upload failed:" + error);
                }

                @Override
                public void onCanceled(String taskId) {
                    logger.info("head image upload canceled:" + taskId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(data);
    }
}
