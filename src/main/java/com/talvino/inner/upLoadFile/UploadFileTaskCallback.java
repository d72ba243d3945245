/*
 * Receives the events of one file upload and applies them to the message it was created for.
 * Progress calls persist the upload state through saveUploadFile, which is what
 * UpLoadFileManager.reSendFileMsgMsg reads back on a resend. On success the descriptor's temporary
 * id is replaced by the server's file or record id, the message is sent and the task is dropped
 * from the manager. On failure the message is kept for resending, marked failed, and the task is
 * cancelled. Each of these outcomes is also posted on BizRxBus with a HandlerMsg code.
 */
package com.talvino.inner.upLoadFile;

import android.util.Log;

import com.zennoza.tm.tminner.android.pojo.UploadFileInfo;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.capability.request.file.upload.FileTaskCallBack;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;

import greendao.gen.FileInfo;
import greendao.gen.UploadFile;

public class UploadFileTaskCallback implements FileTaskCallBack
{
    /**
     * The message whose first multimedia descriptor is read and rewritten by every callback.
     */
    private MessageInfo messageVM;

    public UploadFileTaskCallback(MessageInfo messageVM)
    {
        this.messageVM = messageVM;
    }


    @Override
    public void onSuccessful(String taskId, String file_id, String recid)
    {
        Log.i("taskId onSuccessful :", file_id+";recid"+recid);

        int contactType_ = messageVM.getContactType();
        if (contactType_ == 0)
        {// 单聊

            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageVM.getMsgMeta().getCustomMeta()
                    .getMultiMedias().get(0);
            if (GeneralUtils.isNull(multiMediaDescriptor))
            {
                // A null descriptor returns before the success notice and removeTask, leaving the
                // task in the manager's map.
                return;
            }
            // Looks for an upload record under the descriptor's current, temporary file id, then
            // deletes by the id the server returned.
            if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), multiMediaDescriptor.getFileId()))
            {
                MTCoreData.getDefault().deleteUploadFileByfileId(DataWatcher.getInstance().getUserId(), file_id);
            }
            // The new id must be set before sending, so the outgoing message carries the server's
            // file id instead of the temporary one.
            multiMediaDescriptor.setFileId(file_id);
            // Only offline files get a local FileInfo entry, built from the descriptor after its
            // id was replaced.
            if (messageVM.getMsgType().equals(MTMessageType.OFFLINE_FILE))
            {
                processUploadFile(multiMediaDescriptor, messageVM.getSvrMsgId());// 离线文件需要处理
            }
            ChatUtils.sendMessage(messageVM);
        } else if (contactType_ == 1)
        { // 群组

            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageVM.getMsgMeta().getCustomMeta()
                    .getMultiMedias().get(0);
            if (GeneralUtils.isNull(multiMediaDescriptor))
            {
                return;
            }
            if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), multiMediaDescriptor.getRecordId()))
            {
                MTCoreData.getDefault().deleteUploadFileByfileId(DataWatcher.getInstance().getUserId(), file_id);
            }
            // Group messages take the record id instead; after sending, asyncGroupFileOperate is
            // called with the group id, 1 and that record id.
            multiMediaDescriptor.setRecordId(recid);
            ChatUtils.sendMessage(messageVM);
            ChatUtils.asyncGroupFileOperate(messageVM.getToGroupId(), 1, recid);
        } else if (contactType_ == 4)
        {// 设备和程序员


            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageVM.getMsgMeta().getCustomMeta()
                    .getMultiMedias().get(0);
            if (GeneralUtils.isNull(multiMediaDescriptor))
            {
                return;
            }

            if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), multiMediaDescriptor.getFileId()))
            {
                MTCoreData.getDefault().deleteUploadFileByfileId(DataWatcher.getInstance().getUserId(), file_id);
            }

            multiMediaDescriptor.setFileId(file_id);
            if (messageVM.getMsgType().equals(MTMessageType.OFFLINE_FILE))
            {
                processUploadFile(multiMediaDescriptor, messageVM.getSvrMsgId());// 离线文件需要处理
            }
            // Device messages go out through sendDeviceMessage rather than sendMessage.
            ChatUtils.sendDeviceMessage(messageVM);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                new MessageModel(taskId, HandlerMsg.WHAT_UPLOAD_FILE_SUCCESS)));
        // Only drops the finished task; it is not cancelled.
        UpLoadFileManager.getInstance().removeTask(taskId);
    }

    @Override
    public void onFailure(String task_id, Throwable e)
    {

        Log.i("taskId onFailure:", task_id);
        // Stored under the task id so reUploadMsg can resend this message later.
        UpLoadFileManager.getInstance().addUploadFailMsg(task_id, messageVM);
        ChatUtils.sendUpdateFileFailMsg(messageVM);
        // Status "7" is written only when an upload record exists for this id.
        if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), task_id))
        {
            MTCoreData.getDefault().updateFileUploadStatus(DataWatcher.getInstance().getUserId(), task_id, "7");
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                new MessageModel(task_id, HandlerMsg.WHAT_UPLOAD_FILE_FAIL)));
        // Cancelling through the manager also removes the task from its map.
        UpLoadFileManager.getInstance().cancel(task_id);
    }

    @Override
    public void onProcess(String file_name, long file_length, long has_uploaded_size, String file_id,
                          String recordId, String data_version)
    {
        Log.i("taskId onProcess:", has_uploaded_size + "");
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageVM.getMsgMeta().getCustomMeta()
                .getMultiMedias().get(0);
        if (GeneralUtils.isNull(multiMediaDescriptor))
        {
            return;
        }
        // Only group uploads keep the record id; other contact types store an empty one, matching
        // the empty record id reSendFileMsgMsg passes for them.
        if (messageVM.getContactType() == 1)
        {
            saveUploadFile(multiMediaDescriptor, file_name, file_length, has_uploaded_size, file_id, recordId,
                    data_version);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(new UploadFileInfo(file_name, has_uploaded_size, file_length), HandlerMsg.WHAT_UPLOAD_FILE_PROCESS)));

        } else
        {
            saveUploadFile(multiMediaDescriptor, file_name, file_length, has_uploaded_size, file_id, "",
                    data_version);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(new UploadFileInfo(file_name, has_uploaded_size, file_length), HandlerMsg.WHAT_UPLOAD_FILE_PROCESS)));
        }
    }

    /**
     * Builds a fresh record on each call and writes it with addOrUpdateForUploadFile, so the
     * latest progress replaces the earlier one; file_name goes into the temp file id, while the
     * display name comes from the descriptor, and status "6" matches what reSendFileMsgMsg sets
     * before resuming.
     */
    private void saveUploadFile(MessageMeta.MultiMediaDescriptor multiMediaDescriptor, String file_name,
                                long file_length, long has_uploaded_size, String file_id, String recordId, String dataVersion)
    {
        UploadFile uploadFile = new UploadFile();
        uploadFile.setFileName(multiMediaDescriptor.getFileName());
        uploadFile.setFileSize(file_length);
        uploadFile.setTempFileId(file_name);
        uploadFile.setHasUploadSize(has_uploaded_size);
        uploadFile.setFileId(file_id);
        uploadFile.setRecId(recordId);
        uploadFile.setFileStatus("6");
        uploadFile.setDataVersion(dataVersion);
        uploadFile.setUserId(DataWatcher.getInstance().getUserId());
        MTCoreData.getDefault().addOrUpdateForUploadFile(uploadFile);
    }

    @Override
    public void onCanceled(String task_id)
    {
        // Unlike onFailure, the message is not added to the failed map and the manager's task map
        // is not touched here.
        Log.i("taskId onCanceled:", task_id);
        ChatUtils.sendUpdateFileFailMsg(messageVM);
        if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), task_id))
        {
            MTCoreData.getDefault().updateFileUploadStatus(DataWatcher.getInstance().getUserId(), task_id, "7");
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                new MessageModel(task_id, HandlerMsg.WHAT_UPLOAD_FILE_FAIL)));
    }

    @Override
    public void onReStart(String task_id)
    {
        // Refreshes the stored data version only when an upload record exists for this task id.
        if (MTCoreData.getDefault().judgeFileIsExist(DataWatcher.getInstance().getUserId(), task_id))
        {
            MTCoreData.getDefault().updateUploadDataVision(DataWatcher.getInstance().getUserId(), task_id);
        }
    }


    private void processUploadFile(MessageMeta.MultiMediaDescriptor multiMediaDescriptor, String svrMsgId)
    {
        // An existing FileInfo for this file id is kept as it is.
        if (MTCoreData.getDefault().isExitFileInfo(DataWatcher.getInstance().getUserId(), multiMediaDescriptor.getFileId()))
        {
            return;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileExt("");
        fileInfo.setFileId(multiMediaDescriptor.getFileId());
        fileInfo.setUserId(DataWatcher.getInstance().getUserId());
        fileInfo.setFileName(multiMediaDescriptor.getFileName());
        // Only a size within int range comes through unchanged, since intValue is taken before the
        // cast to long.
        fileInfo.setFileSize((long) multiMediaDescriptor.getSize().intValue());// 统一转化int
        // The file is recorded as already sent, with the server message id as its index.
        fileInfo.setFileStatus(FileDowmloadCode.SEND_COMPLETE.getCode() + "");
        fileInfo.setIndex(svrMsgId);
        MTCoreData.getDefault().addOrUpdateFileInfo(DataWatcher.getInstance().getUserId(), multiMediaDescriptor.getFileId(), fileInfo);
    }
}
