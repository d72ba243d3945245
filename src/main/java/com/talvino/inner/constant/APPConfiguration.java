/*
 * Builds the HTTP and local-asset URLs the app uses for avatars, chat images, audio, video, file
 * downloads and previews, and loads app settings at startup. init reads a properties asset and
 * copies every entry into the JVM system properties. FTHttpInterface reads one of those properties
 * for its download URL prefix, so init has to run before that interface is first initialized. Most
 * builders join MTRuntime's HTTP server address with a pattern from FTHttpInterface, filled in by
 * MessageFormat or String.format. The preview and video builders also look up the current user's
 * last token from MTCoreData.
 */
package com.talvino.inner.constant;

import android.content.Context;
import android.util.Log;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

/**
 * APP 配置类
 */
public class APPConfiguration {

    public static void init(Context context) {
        initAppConfig(context, "mt-sdk-publish.conf");
    }

    public static String getServerHttpUrl() {
        return MTRuntime.getHttpServer();
    }


    /**
     * 根据头像类型 头像值  返回头像URL
     *
     * @param headType  头像类型
     * @param headValue String 值
     * @return
     */
    public static String getFriendHeadUriByHeadType(String headType, String headValue) {
        /* 个性化 */
        if (GeneralUtils.isNullOrEmpty(headType)) {
            return "";
        }
        // Head types arrive as the decimal string of a Messages.HeadType number, so they are
        // compared against String.valueOf of each enum number; any other type yields an empty
        // string.
        if (headType.equals(String.valueOf(Messages.HeadType.CUSTOM.getNumber()))) {
            return getFriendCustomHeadUrl(headValue);
        } else if (headType.equals(String.valueOf(Messages.HeadType.SYSTEM.getNumber()))) {
            // System avatars are 1-based asset files while the value is 0-based: a value of "2"
            // maps to avatar/3.png.
            final int sysIndex = Integer.parseInt(headValue) + 1;
            return "file:///android_asset/avatar/" + sysIndex + ".png";
        } else {
            return "";
        }
    }

    /**
     * 获取个人自定义头像url
     *
     * @param headFileId 头像文件ID
     * @return 自定义头像
     */
    public static String getFriendCustomHeadUrl(String headFileId) {
        return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, headFileId);
    }

    /**
     * 获取好友头像url
     *
     * @param index index
     * @return 本地系统头像路径
     */
    public static String getFriendSystemHeadImgUri(String index) {
        // A missing or non-numeric index leaves head at 0 after the stack trace, so it still
        // resolves to avatar/1.png; "4" gives avatar/5.png.
        int head = 0;
        try {
            head = Integer.parseInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        head += 1;
        return "file:///android_asset/avatar/" + head + ".png";
    }


    /**
     * 获取文件路径url
     *
     * @param fileId
     * @param viewType
     * @return
     */
    public static String getChatListServerPicUrl(String fileId, int viewType) {
        // The pattern ends in "&", so width and height append as further query parameters, both
        // set to viewType: file "ab" with 120 gives the server address followed by
        // /tm/image/comDownload?fileId=ab&domain=talvino&width=120&height=120.
        return getServerHttpUrl()
                + MessageFormat.format(FTHttpInterface.CHAT_LIST_PIC_URL, fileId)
                + "width=" + viewType
                + "&height=" + viewType;
    }

    public static String getChatListServerPicUrl(String fileId, int width, int height) {
        return getServerHttpUrl()
                + MessageFormat.format(FTHttpInterface.CHAT_LIST_PIC_URL, fileId)
                + "width=" + width
                + "&height=" + height;
    }

    /**
     * 获取原图的url
     *
     * @param fileId
     * @return
     */
    public static String getChatListServerPicUrl(String fileId) {
        // With no size parameters, the URL keeps the trailing "&" from the pattern.
        return getServerHttpUrl() + MessageFormat.format(FTHttpInterface.CHAT_LIST_PIC_URL, fileId);
    }


    /**
     * 获取原图的url
     *
     * @param fileId
     * @return
     */
    public static String getChatListServerPicUrlOrigin(String fileId) {
        return getServerHttpUrl()
                + MessageFormat.format(FTHttpInterface.CHAT_LIST_PIC_URL, fileId);
    }

    /**
     * 获取服务器图片路径
     *
     * @param fileId
     * @return
     */
    public static String getServerPicUrl(String fileId) {
        return getFriendCustomHeadUrl(fileId);
    }

    /**
     * 获取音频路径
     *
     * @param fileId
     * @param token
     * @return
     */
    public static String getServerAudioUrl(String fileId, String token) {
        return getServerHttpUrl()
                + MessageFormat.format(FTHttpInterface.AUDIO_FILE_URL, fileId,
                token);
    }

    /**
     * 获取文件下载路径
     *
     * @return
     */
    public static String getServerDownLoadUrl(String fileId, String encodeToString) {
        // Unlike the other builders, this adds no server address here; the host comes from the
        // mt.file.server property that is fixed into DOWNLOAD_FILE_URL.
        return MessageFormat.format(FTHttpInterface.DOWNLOAD_FILE_URL,
                fileId, encodeToString);
    }

    /**
     * 图片视频文件预览
     *
     * @param fileId
     * @param image
     * @return
     */
    public static String getServerFilePreViewUrl(String fileId, boolean image) {
        // Each call reads the token of the account that matches the current user id.
        String token = MTCoreData.getDefault().findAccount(MTCoreData.getDefault().getUserid()).getLastToken();
        String body;
        // Both cases use the same pattern; only the query key differs, recId for images and fileId
        // otherwise.
        if (image) {
            body = MessageFormat.format(FTHttpInterface.FILE_IMG_PRE_URL, token, "recId=" + fileId);
        } else {
            body = MessageFormat.format(FTHttpInterface.FILE_IMG_PRE_URL, token, "fileId=" + fileId);
        }
        return body;

    }

    /**
     * 单聊视频下载
     *
     * @param fileId
     * @return
     */
    public static String getServiceVideoDownloadUrl(String fileId) {
        String token = MTCoreData.getDefault().findAccount(MTCoreData.getDefault().getUserid()).getLastToken();
        return MessageFormat.format(FTHttpInterface.VIDEO_FILE_URL, fileId, token);
    }

    /**
     * on line file file get
     *
     * @param fileName
     * @param fileId
     * @param domain
     * @return
     */
    public static String getServerPreviewUrl(String fileId, String domain,
                                             String fileName) {
        return getServerHttpUrl()
                + MessageFormat.format(
                FTHttpInterface.PREVIEW_FILE_URL, fileId,
                domain, fileName);
    }


    /**
     * 获取用户信息
     * 个性化接口
     *
     * @param user 用户 ID
     */

    public static String getCustomUserInfo(String user) {
        return String.format(FTHttpInterface.CUSTOM_USER_INFO, user);
    }


    private static void initAppConfig(final Context context,
                                      final String configuration) {
        InputStream in = null;
        try {
            in = context.getAssets().open(configuration);
            final Properties configInstance = new Properties();
            configInstance.load(in);
            // Each property becomes a JVM-wide system property and replaces any existing one with
            // the same key.
            for (final Map.Entry<Object, Object> entry : configInstance
                    .entrySet()) {
                System.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        } catch (final IOException e) {
            // A missing or unreadable asset is only logged, and startup goes on with none of the
            // file's entries set.
            Log.e("init", "configuration:" + configuration, e);
        } finally {
            // Closing in finally releases the stream whether or not loading failed.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Log.e("init", "configuration:" + configuration, e);
                }
            }
        }
    }


}
