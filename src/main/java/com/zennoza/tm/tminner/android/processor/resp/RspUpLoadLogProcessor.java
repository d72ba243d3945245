/*
 * Uploads a log file. doRequest reads the file path and descriptive fields from the parameter map,
 * then queues an upload task through addUploadTaskForLog with the fields sent as key-value pairs.
 * The callback deletes the local file only after a successful upload. A failure is logged at debug
 * level and the file is kept, while cancel and progress events do nothing. The method always
 * returns null.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.processor.AbstractHttpOperationSupportProcessor;
import com.prirator.android.lib.capability.request.file.upload.KeyValue;
import com.prirator.android.lib.capability.request.file.upload.MsgFileTaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RspUpLoadLogProcessor extends AbstractHttpOperationSupportProcessor<HashMap<String,String>,Void> {

    private Logger logger = LoggerFactory.getLogger(RspUserInfoProcessor.class);


    /**
     * Reads the keys fileName, logId, userName, domain, version, equipment and dest. A missing key
     * yields null from HashMap.get, and that null is passed on into the KeyValue pairs.
     */
    @Override public Void doRequest(HashMap<String, String> param) {
        // This is declared final because the anonymous callback captures it to delete the uploaded
        // file.
        final String fileName = param.get("fileName");
        String logId = param.get("logId");
        String userName = param.get("userName");
        String domain = param.get("domain");
        String version = param.get("version");
        String equipment = param.get("equipment");
        String dest = param.get("dest");

        try {
            addUploadTaskForLog(fileName, new MsgFileTaskCallback() {
                @Override public void onSuccessful(String taskId, String fileId) {
                    // The exists check skips deletion when the file is already gone. The boolean
                    // result of delete is not checked.
                    File file = new File(fileName);
                    if (file.exists())
                        file.delete();
                    logger.debug("taskId" + taskId + ";fileId:" + fileId);
                }

                @Override public void onFailure(String taskId, Throwable e) {
                    logger.debug(e.getMessage());
                }

                @Override public void onCanceled(String taskId) {

                }

                @Override public void onProcess(String taskId, long total, long current) {

                }
            }, new KeyValue("logId", logId), new KeyValue("userName", userName),
                new KeyValue("domain", domain), new KeyValue("version", version), new KeyValue(
                    "equipment", equipment), new KeyValue("dest", dest));
        } catch (IOException e) {
            // An IOException while queuing is printed and swallowed, so the caller gets null
            // whether or not the task was queued.
            e.printStackTrace();
        }
        return null;
    }
}
