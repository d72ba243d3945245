/*
 * Sets send status 0 on the message, then runs the parent's save-and-notify path unchanged, so the
 * failure is stored and shown like any other status change.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

/**
 * 文件上传失败: 消息标记为发送失败后保存并通知界面
 */
public class UpdateFileMsgFailProcessor extends UpdateFileMsgProcessor {

    @Override
    public Void doRequest(MessageInfo message) {
        message.setSendStatus(0);
        return super.doRequest(message);
    }
}
