/*
 * Packs the app's version log folder into one zip under the app work directory and passes it to
 * ChatUtils for upload, together with a caller's remark and the signed-in user's name. uploadLog
 * builds the zip first and only then calls the private uploadlogFile with its path.
 */
package com.talvino.inner.util.upLoadLog;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.ChatUtils;

import greendao.gen.Account;

import java.io.File;

public class UploadLogUtil {

    private static L logger = new L(UploadLogUtil.class);

    /**
     * Each call rewrites the same zip file. Any failure in zipping or upload is printed and
     * swallowed, so the caller gets no signal either way.
     */
    public static void uploadLog(String remark) {
        LocalFileStorageManager bridge = (LocalFileStorageManager) BridgeFactory.getBridge("com.talvino.inner.LOCAL_FILE_STORAGE", TMApplication.getContext());
        try {
            String logPath = bridge.getVersionLogPath();
            String localPathStr = bridge.getAppWorkFilePath() + "eb-zip" + ".zip";
            ZipCompressing.ZipFolder(logPath, localPathStr);
            uploadlogFile(localPathStr, remark);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void uploadlogFile(String fileLocalPath, String remark) {
        Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
        String servicePath = APPConfiguration.getServerHttpUrl();
        File uploadFile = new File(fileLocalPath);
        try {
            ChatUtils.upLoadLog(fileLocalPath, remark, account.getUserName(), "talvino", "2.3.3.1", "android", "");
        } catch (Exception e) {
            logger.i("loadEarlyMessage fail: exception:" + e.toString());
            e.printStackTrace();
        }
    }
}
