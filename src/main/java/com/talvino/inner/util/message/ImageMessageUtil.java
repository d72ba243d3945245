/*
 * Builds image message URLs. The display path prefers an existing local file over a sized server
 * URL, and the download path gives the URL of the original image. Both read the first multimedia
 * descriptor of the message meta. Both return null when the message, meta, custom meta or
 * descriptor list is missing or empty.
 */
package com.talvino.inner.util.message;

import android.graphics.Point;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.ImageUtil;

import java.io.File;

/**
 * 描    述：image信息处理类
 */
public class ImageMessageUtil {

    /**
     * 展示图片链接获取
     */
    public static String getImageMessageShowPath(MessageInfo messageInfo) {

        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().isEmpty()) {
            return null;
        }
        MessageMeta.MultiMediaDescriptor mMInfo = messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().get(0);

        // A local mediaUrl is used only if it names a file that exists on disk; otherwise a sized
        // server URL is built.
        if (GeneralUtils.isNotNullOrEmpty(messageInfo.getMediaUrl()) && new File(messageInfo.getMediaUrl()).exists()) {
            return messageInfo.getMediaUrl();
        } else {
            try {
                // ImageUtil.machingImageSize adjusts the stored width and height before they go
                // into the URL; a null width or height throws here and lands in the catch, giving
                // null.
                final Point machingImageSize = ImageUtil.machingImageSize(mMInfo.getWidth().intValue(),
                        mMInfo.getHeight().intValue());
                return APPConfiguration.getChatListServerPicUrl(mMInfo.getFileId(), machingImageSize.x, machingImageSize.y);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }


    /**
     * 图片下载链接获取
     */
    public static String getImageMessageDownload(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return null;
        }
        final MessageMeta messageMeta = messageInfo.getMsgMeta();
        if (messageMeta == null || messageMeta.getCustomMeta() == null
                || messageMeta.getCustomMeta().getMultiMedias() == null
                || messageMeta.getCustomMeta().getMultiMedias().isEmpty()) {
            return null;
        }
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageMeta.getCustomMeta().getMultiMedias().get(0);
        // Also guards against a null descriptor or file id, which the display path does not check.
        if (multiMediaDescriptor == null || multiMediaDescriptor.getFileId() == null) {
            return null;
        }
        // Unlike the display path, the download URL takes only the file id with no size, and no
        // local file is consulted.
        return APPConfiguration.getChatListServerPicUrlOrigin(multiMediaDescriptor.getFileId());
    }

}
