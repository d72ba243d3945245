/*
 * Base for message processors that upload files over HTTP: each helper makes a new task id, builds
 * the form fields, wraps them in an AllRangeUpLoadTask and hands it to CmdWorker.runnable, so the
 * upload starts on an io thread while the id is returned at once. Progress and results come back
 * only through the MsgFileTaskCallback passed in. A static map of messages being sent is shared by
 * every subclass.
 */
package com.zennoza.tm.tminner.android.processor;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.util.TaskUtil;
import com.prirator.android.lib.capability.request.file.upload.AllRangeUpLoadTask;
import com.prirator.android.lib.capability.request.file.upload.KeyValue;
import com.prirator.android.lib.capability.request.file.upload.MsgFileTaskCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractHttpOperationSupportProcessor<Message, Void> extends AbstractMessageProcessor<Message, Void> {
    /**
     * 上传文件字段名
     */
    private final String FIELD_FILE = "file";
    private final String FIELD_FILE_TYPE = "type";
    private final String FIELD_VIDEO_TYPE = "Content-Type";


    /**
     * Built when each instance is created, from MTConf.httpHeadSrv plus the fixed upload path, so
     * a later change of that setting does not reach instances that already exist.
     */
    private final String FIELD_FILE_URL = MTConf.httpHeadSrv + "/tm/file/upload";

    protected String addUploadTask(String filePath, String type, MsgFileTaskCallback callback) throws IOException {
        String taskId = "" + TaskUtil.getId();
        List<KeyValue> keyValues = new ArrayList<>();
        keyValues.add(new KeyValue(FIELD_FILE_TYPE, type));

        // The size argument evaluates to 524288, half of 1024*1024; the same task id string is
        // given to the task and returned.
        CmdWorker.runnable(new AllRangeUpLoadTask(taskId, FIELD_FILE_URL, filePath, FIELD_FILE, keyValues, (long) (1024 * 1024 * 0.5), callback, false));

        return taskId;
    }
    protected String addVideoUploadTask(String filePath, String type ,String videoType, MsgFileTaskCallback callback) throws IOException {
        String taskId = "" + TaskUtil.getId();
        List<KeyValue> keyValues = new ArrayList<>();
        keyValues.add(new KeyValue(FIELD_FILE_TYPE, type));
        // Adds a second form field, e.g. videoType "mp4" gives Content-Type "video/mp4".
        keyValues.add(new KeyValue(FIELD_VIDEO_TYPE, "video/"+videoType));

        CmdWorker.runnable(new AllRangeUpLoadTask(taskId, FIELD_FILE_URL, filePath, FIELD_FILE, keyValues, (long) (1024 * 1024 * 0.5), callback, false));

        return taskId;
    }

    protected String addUploadTaskForLog(String filePath, MsgFileTaskCallback callback, KeyValue... keyValues) throws IOException {
        String taskId = "" + TaskUtil.getId();
        List<KeyValue> keyValueList = new ArrayList<>();
        for (KeyValue keyValue : keyValues) {
            keyValueList.add(keyValue);
        }

        // Unlike the other two helpers, no type field is added and the URL comes from MTRuntime on
        // each call; with no keyValues the field list is empty, and the size argument here is
        // 1048576, twice the 524288 used above.
        AllRangeUpLoadTask allRangeUpLoadTask = new AllRangeUpLoadTask(taskId, MTRuntime.getLogFileUploadUrl(), filePath, FIELD_FILE, keyValueList, (long) (1024 * 1024 * 1), callback, false);
        CmdWorker.runnable(allRangeUpLoadTask);

        return taskId;
    }

    public static Map<String, MessageInfo> sendingMessageMap = new HashMap<>();

}
