package com.talvino.inner.bridge.cache.localstorage;

/**
 * 本地文件类型: 各自的保存目录和后缀
 */
public enum FileProperty {
    /**
     * 升级安装包
     */
    APK(".apk"),
    /**
     * 语音
     */
    VOICE(".amr"),
    /**
     * 保存到本地的图片
     */
    JPG(".jpg");

    private final String suffix;

    FileProperty(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * 保存目录, 以 "/" 结尾
     */
    public String getPath() {
        LocalFileStorageManager manager = LocalFileStorageManager.getInstance();
        switch (this) {
            case APK:
                return manager.getApkPath();
            case VOICE:
                return manager.getVoicePath();
            default:
                return manager.getSavedTMPath();
        }
    }
}
