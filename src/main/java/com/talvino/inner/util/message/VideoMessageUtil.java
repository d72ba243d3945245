/*
 * Resolves URLs for video messages from the message's local media path and its first multimedia
 * descriptor. The display path tries an existing local file, then a cover image URL from the video
 * info, then the server download URL. The play path prefers the local file and otherwise uses the
 * download URL. The download path always builds the server URL and ignores any local copy. All
 * three return null when the message, meta, custom meta or descriptor list is missing, or when no
 * candidate applies.
 */
package com.talvino.inner.util.message;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.constant.APPConfiguration;

import java.io.File;
import java.util.List;

/**
 * 描    述：video信息处理类
 */
public class VideoMessageUtil {

    /**
     * 展示链接获取：本地文件优先，其次视频封面图，最后视频下载链接
     */
    public static String getVideoMessageShowPath(MessageInfo messageInfo) {

        //首先校验
        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().size() < 1) {
            return null;
        }
        MessageMeta.CustomMeta mCustomMeta = messageInfo.getMsgMeta().getCustomMeta();
        MessageMeta.MultiMediaDescriptor mMInfo = mCustomMeta.getMultiMedias().get(0);


        // The local path wins only when it is non-empty and the file exists on disk; a stale path
        // falls through to the server URLs.
        if (GeneralUtils.isNotNullOrEmpty(messageInfo.getMediaUrl()) && new File(messageInfo.getMediaUrl()).exists()) {
            return messageInfo.getMediaUrl();
        } else if (mMInfo.getVideoInfo() != null &&
                GeneralUtils.isNotNullOrEmpty(mMInfo.getVideoInfo().getVideoImgId())) {
            // The cover image is fetched by its own image id, so a video with a cover shows that
            // picture rather than the video download URL.
            return APPConfiguration.getServerPicUrl(mMInfo.getVideoInfo().getVideoImgId());
        } else if (GeneralUtils.isNotNullOrEmpty(mMInfo.getFileId())) {
            // Last resort when there is no cover: the video's download URL built from the
            // descriptor's file id.
            return APPConfiguration.getServiceVideoDownloadUrl(mMInfo.getFileId());
        } else {
            return null;
        }

    }

    /**
     * 播放视频链接获取
     */
    public static String getVideoMessagePlayPath(MessageInfo messageInfo) {

        // Unlike the display path, this guard does not reject an empty list; the size check
        // further down handles that case by returning null.
        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null) {
            return null;
        }

        MessageMeta.CustomMeta mCustomMeta = messageInfo.getMsgMeta().getCustomMeta();
        List<MessageMeta.MultiMediaDescriptor> lvFileInfoList = mCustomMeta.getMultiMedias();

        // The local-file check runs before the list size check, so an existing local copy is
        // returned even when the descriptor list is empty.
        if (GeneralUtils.isNotNullOrEmpty(messageInfo.getMediaUrl()) && new File(messageInfo.getMediaUrl()).exists()) {
            return messageInfo.getMediaUrl();
        }


        // The download URL is built once for the emptiness test and again for the result, both
        // times from the first descriptor's file id.
        if (lvFileInfoList.size() >= 1
                && GeneralUtils.isNotNullOrEmpty(APPConfiguration.getServiceVideoDownloadUrl(lvFileInfoList.get(0).getFileId()))) {

            String url = APPConfiguration.getServiceVideoDownloadUrl(lvFileInfoList.get(0).getFileId());
            return url;

        }
        return null;
    }

    /**
     * 文件下载
     */
    public static String getVideoDownloadPath(MessageInfo messageInfo) {

        // There is no local-file check here: the result is always the server URL, even when a
        // local copy exists.
        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null) {
            return null;
        }

        MessageMeta.CustomMeta mCustomMeta = messageInfo.getMsgMeta().getCustomMeta();
        List<MessageMeta.MultiMediaDescriptor> lvFileInfoList = mCustomMeta.getMultiMedias();
        // An empty descriptor list, or a download URL that comes back empty, gives null.
        if (lvFileInfoList.size() >= 1
                && GeneralUtils.isNotNullOrEmpty(APPConfiguration.getServiceVideoDownloadUrl(lvFileInfoList.get(0).getFileId()))) {
            String url = APPConfiguration.getServiceVideoDownloadUrl(lvFileInfoList.get(0).getFileId());
            return url;
        }
        return null;
    }
}
