package com.talvino.inner.bridge.cache.localstorage;

import android.content.Context;
import android.os.Environment;

import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.BridgeLifeCycleListener;
import com.talvino.inner.bridge.Bridges;

import java.io.File;

/**
 * 本地文件桥梁: APP 工作目录与日志、图片缓存、语音、安装包、保存图片的目录(都以 "/" 结尾, 用到时创建)
 */
public class LocalFileStorageManager implements BridgeLifeCycleListener {

    /**
     * 系统相册目录, 图片选择器按目录显示中文名
     */
    public static final String SYS_DIR_DCIM = publicDir(Environment.DIRECTORY_DCIM) + "/Camera";
    public static final String SYS_DIR_PIC = publicDir(Environment.DIRECTORY_PICTURES) + "/Screenshots";
    public static final String SYS_DIR_DOWNLOADS = publicDir(Environment.DIRECTORY_DOWNLOADS);
    public static final String SYS_DIR_DOCUMENTS = publicDir(Environment.DIRECTORY_DOCUMENTS);

    private static final String APP_DIR = "TM";

    private Context mContext;

    public static LocalFileStorageManager getInstance() {
        return (LocalFileStorageManager) BridgeFactory.getBridge(Bridges.LOCAL_FILE_STORAGE, TMApplication.getContext());
    }

    private static String publicDir(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    @Override
    public void initOnApplicationCreate(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void clearOnApplicationQuit() {
    }

    private Context context() {
        return mContext != null ? mContext : TMApplication.getContext();
    }

    private static String dir(File parent, String child) {
        File dir = new File(parent, child);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * APP 工作目录: 外部存储的应用目录, 不可用时为内部目录
     */
    public String getAppWorkFilePath() {
        File root = context().getExternalFilesDir(null);
        if (root == null) {
            root = context().getFilesDir();
        }
        return dir(root, APP_DIR);
    }

    /**
     * 日志目录
     */
    public String getVersionLogPath() {
        return dir(new File(getAppWorkFilePath()), "log");
    }

    /**
     * 图片缓存目录
     */
    public String getCacheImgFilePath() {
        return dir(new File(getAppWorkFilePath()), "cache" + File.separator + "img");
    }

    /**
     * 语音目录
     */
    public String getVoicePath() {
        return dir(new File(getAppWorkFilePath()), "voice");
    }

    /**
     * 升级安装包目录
     */
    public String getApkPath() {
        return dir(new File(getAppWorkFilePath()), "apk");
    }

    /**
     * 保存到本地的图片目录(相册中的 TM 目录)
     */
    public String getSavedTMPath() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_DIR);
    }
}
