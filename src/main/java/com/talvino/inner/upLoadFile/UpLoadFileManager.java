/*
 * Keeps the running file upload tasks and the messages whose upload failed, and restarts those
 * uploads on request. Each task is registered under its task id so it can be cancelled or dropped
 * later. UploadFileTaskCallback removes a task on success; on failure it records the message here
 * and cancels the task. reUploadMsg walks the failed messages and passes each to reSendFileMsgMsg,
 * which reads the stored progress for the file, builds a new AllRangeUpLoadTask for the contact
 * type and runs it on CmdWorker. Both maps are plain HashMaps shared by every caller of the single
 * instance.
 */
package com.talvino.inner.upLoadFile;

import android.util.Log;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.upload.AllRangeUpLoadTask;
import com.prirator.android.lib.capability.request.file.upload.KeyValue;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.TimeHelper;

import greendao.gen.UploadFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpLoadFileManager {
    private static UpLoadFileManager mInstance;
    /**
     * Tasks that have been started and not yet finished or cancelled, keyed by
     * AllRangeUpLoadTask.getTaskId(); cancel and removeTask look them up by the same key.
     */
    private HashMap<String, AllRangeUpLoadTask> uploadCalls;
    /**
     * Messages whose upload failed, keyed by the task id the callback received; entries stay until
     * removeUploadMsg clears them, so repeated reUploadMsg calls can resend the same message
     * again.
     */
    private HashMap<String, MessageInfo> msg_fail_map;
    private final L logger = new L(getClass().getSimpleName());

    private UpLoadFileManager() {
        uploadCalls = new HashMap<String, AllRangeUpLoadTask>();
        msg_fail_map = new HashMap<String, MessageInfo>();
    }

    public static UpLoadFileManager getInstance() {
        // The lock is the DownLoadManager class object, so building this instance is serialized
        // with any other code locking that class; the null check runs inside the lock, so only one
        // instance is ever created.
        synchronized (DownLoadManager.class) {
            if (mInstance == null) {
                mInstance = new UpLoadFileManager();
            }
            return mInstance;
        }
    }

    public void addUploadTask(AllRangeUpLoadTask allRangeUpLoadTask) {
        Log.e("pauseUploadFile", "add");
        // A second task with the same id replaces the first in the map without cancelling it.
        uploadCalls.put(allRangeUpLoadTask.getTaskId(), allRangeUpLoadTask);
    }

    public void addUploadFailMsg(String tempId, MessageInfo messageVM) {
        Log.e("tempId", tempId);
        // Each temp id keeps at most one entry, holding the latest message handed in.
        if (msg_fail_map.containsKey(tempId)) {
            msg_fail_map.remove(tempId);
        }
        msg_fail_map.put(tempId, messageVM);
    }

    public void cancel(String tempId) {
        Log.e("pauseUploadFile", tempId + "cancel 1");
        // An unknown id does nothing; a found task is cancelled before its entry is dropped.
        AllRangeUpLoadTask allRangeUpLoadTask = uploadCalls.get(tempId);
        if (allRangeUpLoadTask != null) {
            Log.e("pauseUploadFile", tempId + "cancel 2");
            allRangeUpLoadTask.cancel();
            uploadCalls.remove(tempId);
        }
    }

    public void removeTask(String fileid) {
        Log.e("pauseUploadFile", fileid + "removeTask 1");
        // Only forgets the task and does not cancel it; the success callback calls this once the
        // upload has finished.
        uploadCalls.remove(fileid);
    }

    public void cancelAllDownload() {
        if (uploadCalls != null && uploadCalls.size() > 0) {
            // Removal goes through the iterator, which allows entries to be dropped while walking
            // the map; each task is cancelled before its entry goes.
            Iterator iter = uploadCalls.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                AllRangeUpLoadTask task = uploadCalls.get(key);
                task.cancel();
                iter.remove();
            }
        }
    }

    public void reUploadMsg() {
        if (msg_fail_map != null && msg_fail_map.size() > 0) {
            Set<String> msgIds = msg_fail_map.keySet();
            if (msgIds != null) {
                // Each resend sleeps 500 ms on this thread, so three failed messages hold the
                // caller for about 1.5 s.
                for (String key : msgIds) {
                    reSendFileMsgMsg(msg_fail_map.get(key));
                }
            }
        }
    }

    public void removeUploadMsg() {
        if (msg_fail_map != null && msg_fail_map.size() > 0) {
            // Once cleared, a later reUploadMsg resends nothing.
            msg_fail_map.clear();
        }
    }

    public void reSendFileMsgMsg(MessageInfo messageVM) {
        logger.info("taskId：" + "reSendFileMsgMsg " + messageVM.getSendStatus() + "msgid:");
        // Only contact types 0, 1 and 4 start an upload; any other type goes straight to the
        // notice after the branches.
        int contactType_ = messageVM.getContactType();
        String userid = DataWatcher.getInstance().getUserId();
        long reSendTimeStamp = TimeHelper.getServerTimeStamp();
        try {
            if (contactType_ == 0) {// 个人
                // Marks the message as a resend with the current server time and send status -1,
                // and pushes that change out before the upload starts.
                messageVM.setResend(true);
                messageVM.setTimestamp(reSendTimeStamp);
                messageVM.setSendStatus(-1);
                ChatUtils.sendUpdateFileMsg(messageVM);
                // The temp id is the file id for types 0 and 4 and the record id for type 1; it
                // keys both the stored upload record and the new task.
                String fileTempId = getFileIdFromMsgMate(messageVM);
                // Sets the stored upload record's status to "6", the same status saveUploadFile
                // writes on each progress call.
                MTCoreData.getDefault().updateFileUploadStatus(DataWatcher.getInstance().getUserId(), fileTempId, "6");
                String data_version = "";
                String file_id = "";
                long has_upload_size = 0;
                // Progress stored by earlier onProcess calls is read back and handed to the task;
                // without a record the task gets size 0 and an empty file id and data version.
                if (MTCoreData.getDefault().judgeFileIsExist(userid, fileTempId)) {
                    UploadFile uploadFile = MTCoreData.getDefault().findUploadFileByTempId(userid, fileTempId);
                    has_upload_size = uploadFile.getHasUploadSize();
                    file_id = uploadFile.getFileId();
                    data_version = uploadFile.getDataVersion();
                }
                // Blocks the calling thread for 500 ms before building the task; an interrupt
                // lands in the InterruptedException handler and no task is started.
                Thread.sleep(500);
                List<KeyValue> params = new ArrayList<KeyValue>();
                // Person and device uploads both go to PERSON_FILE_UPLOAD with only this type
                // parameter and an empty record id.
                params.add(new KeyValue("type", "online_file"));
                AllRangeUpLoadTask uploadTask = new AllRangeUpLoadTask(fileTempId, FTHttpInterface.PERSON_FILE_UPLOAD,
                        messageVM.getMediaUrl(), "file", params, new UploadFileTaskCallback(messageVM),
                        has_upload_size, file_id, "", data_version, true);
                // Registering before running lets cancel find the task under its id as soon as it
                // runs.
                UpLoadFileManager.getInstance().addUploadTask(uploadTask);
                CmdWorker.runnable(uploadTask);
            } else if (contactType_ == 1) { // 群组
                messageVM.setResend(true);
                messageVM.setTimestamp(reSendTimeStamp);
                messageVM.setSendStatus(-1);
                ChatUtils.sendUpdateFileMsg(messageVM);
                String fileTempId = getFileIdFromMsgMate(messageVM);
                MTCoreData.getDefault().updateFileUploadStatus(DataWatcher.getInstance().getUserId(), fileTempId, "6");
                String data_version = "";
                String recordId = "";
                String file_id = "";
                long has_upload_size = 0;
                if (MTCoreData.getDefault().judgeFileIsExist(userid, fileTempId)) {
                    UploadFile uploadFile = MTCoreData.getDefault().findUploadFileByTempId(userid, fileTempId);
                    has_upload_size = uploadFile.getHasUploadSize();
                    file_id = uploadFile.getFileId();
                    data_version = uploadFile.getDataVersion();
                    // Group uploads also carry the stored record id into the task.
                    recordId = uploadFile.getRecId();
                }
                Thread.sleep(500);
                List<KeyValue> params = new ArrayList<KeyValue>();
                // Group uploads send user id, group id and an empty md5 to GROUP_FILE_UPLOAD.
                params.add(new KeyValue("userId", DataWatcher.getInstance().getUserId()));
                params.add(new KeyValue("groupId", messageVM.getToGroupId()));
                params.add(new KeyValue("md5", ""));

                AllRangeUpLoadTask uploadTask = new AllRangeUpLoadTask(fileTempId, FTHttpInterface.GROUP_FILE_UPLOAD,
                        messageVM.getMediaUrl(), "file", params, new UploadFileTaskCallback(messageVM),
                        has_upload_size, file_id, recordId, data_version, true);
                UpLoadFileManager.getInstance().addUploadTask(uploadTask);
                CmdWorker.runnable(uploadTask);
            } else if (contactType_ == 4) {// 设备和程序员
                messageVM.setResend(true);
                messageVM.setTimestamp(reSendTimeStamp);
                messageVM.setSendStatus(-1);
                logger.info("taskId：" + "reSendFileMsgMsg 2" + messageVM.getSendStatus() + "msgid:");
                ChatUtils.sendUpdateFileMsg(messageVM);
                String fileTempId = getFileIdFromMsgMate(messageVM);
                MTCoreData.getDefault().updateFileUploadStatus(DataWatcher.getInstance().getUserId(), fileTempId, "6");
                String data_version = "";
                String file_id = "";
                long has_upload_size = 0;
                if (MTCoreData.getDefault().judgeFileIsExist(userid, fileTempId)) {
                    UploadFile uploadFile = MTCoreData.getDefault().findUploadFileByTempId(userid, fileTempId);
                    has_upload_size = uploadFile.getHasUploadSize();
                    file_id = uploadFile.getFileId();
                    data_version = uploadFile.getDataVersion();
                }
                Thread.sleep(500);
                List<KeyValue> params = new ArrayList<KeyValue>();
                params.add(new KeyValue("type", "online_file"));
                AllRangeUpLoadTask uploadTask = new AllRangeUpLoadTask(fileTempId, FTHttpInterface.PERSON_FILE_UPLOAD,
                        messageVM.getMediaUrl(), "file", params, new UploadFileTaskCallback(messageVM),
                        has_upload_size, file_id, "", data_version, true);
                UpLoadFileManager.getInstance().addUploadTask(uploadTask);
                CmdWorker.runnable(uploadTask);
            }
            // Posted after whichever branch ran, also for an unhandled contact type; an exception
            // thrown after the status change skips it and leaves the message at send status -1.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(1034, messageVM)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public String getFileIdFromMsgMate(MessageInfo messageVM) {
        int contactType_ = messageVM.getContactType();
        // Reads only the first multimedia entry, so the list must not be empty; a null entry
        // returns null.
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageVM.getMsgMeta().getCustomMeta()
                .getMultiMedias().get(0);
        if (GeneralUtils.isNull(multiMediaDescriptor)) {
            return null;
        }
        if (contactType_ == 0) {// 个人
            return multiMediaDescriptor.getFileId();
        } else if (contactType_ == 1) { // 群组
            return multiMediaDescriptor.getRecordId();
        } else if (contactType_ == 4) {// 设备和程序员
            return multiMediaDescriptor.getFileId();
        }
        return null;
    }
}
