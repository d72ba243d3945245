/*
 * Holds the URL patterns that the app's HTTP calls are built from; {0}-style slots are filled by
 * MessageFormat and %s slots by String.format. Fields built from MTRuntime.getHttpServer() or a
 * system property are computed once, when the interface is initialized. Callers prepend the server
 * address to the plain literal patterns each time they use them.
 */
package com.talvino.inner.constant;

import com.zennoza.tm.tminner.MTRuntime;

/**
 * HTTP 接口类
 */
public interface FTHttpInterface {


    /**
     * 图列表图片下载的服务器
     */
    String CHAT_LIST_PIC_URL = "/tm/image/comDownload?fileId={0}&domain=talvino&";

    /**
     * 语音服务器
     */
    String AUDIO_FILE_URL = "/tm/file/download?fileid={0}&type=voice&token={1}";

    /**
     * 文件下载
     */
    String DOWNLOAD_FILE_URL = buildDownloadFileUrl();
    /**
     * 文件预览
     */
    String PREVIEW_FILE_URL = "/tm/file/preViewUrl?fileId={0}&type=online_file&domain={1}&fileName={2}";

    /**
     * 文件预览
     */
    String FILE_IMG_PRE_URL = MTRuntime.getHttpServer() + "/im/share/file/img_download?token={0}&{1}";

    /**
     * 单聊视频
     */
    String VIDEO_FILE_URL = MTRuntime.getHttpServer() + "/tm/file/download?fileid={0}&type=online_file&token={1}";

    /**
     * facefile 上传
     */
    String AI_FACE_FILE_UPLOAD= MTRuntime.getHttpServer() + "/facefile/upload";

    /**
     * 单聊群文件
     */
    String PERSON_FILE_UPLOAD = MTRuntime.getHttpServer() + "/tm/file/upload";


    /**
     * 群文件
     */
    String GROUP_FILE_UPLOAD = MTRuntime.getHttpServer() + "/im/share/file/upload";

    /**
     * 个人自定义头像获取
     */
    String PERSONAL_CUSTOM_HEAD_ALL = MTRuntime.getHttpServer() + "/tm/image/comDownload?fileId=%s&domain=talvino";


    String FACE_EMOTION_FILE_UPLOAD = MTRuntime.getHttpServer() + "/emotionfile/upload";

    /**
     * http web 服务 用户信息
     */
    String CUSTOM_USER_INFO = MTRuntime.getHttpServer() + "/user/info/%s.json?type=0&lang=zh_CN";

    /**获取下载的URL*/
    static String buildDownloadFileUrl(){
        // Reads mt.file.server, which APPConfiguration.init copies in from the config asset; if
        // that property is absent, the pattern has no host prefix.
        return System.getProperty("mt.file.server", "") + "/download/?id={0}&name={1}&table=5&domain=talvino&type=1";
    }
}
