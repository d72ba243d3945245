/*
 * Derives display details of a file message from its metadata: a formatted size, a type icon and a
 * file name. Each method converts the message's meta into a MessageMeta via GsonHelper and reads
 * only the first multimedia descriptor. When the custom meta or its descriptor list is missing or
 * empty, size and name fall back to an empty string and the icon to the unknown-file drawable.
 */
package com.talvino.inner.util.message;

import android.graphics.drawable.Drawable;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.Utils;

/**
 * 描    述：file信息处理类
 */
public class FileMessageUitil {


    public static String getFileSize(MessageInfo messageInfo) {

        // messageInfo must be non-null, and the converted meta is used without a null check before
        // getCustomMeta is called.
        final MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            // The size is narrowed with intValue() before Utils.FormetFileSize formats it, so the
            // descriptor must carry a non-null size.
            return Utils.FormetFileSize(multiMediaDescriptor.getSize().intValue());
        } else {
            return "";
        }

    }

    /**
     * 根据文件名获取文件类型图片
     */
    public static Drawable getFileTypeDrawable(MessageInfo messageInfo) {

        // Default icon, kept when there is no descriptor to take a file name from.
        Drawable drawable = TMApplication.getContext().getResources().getDrawable(R.drawable.unknow_chat);
        final MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            // Utils.fileTypeDrawable picks the icon from the first descriptor's file name,
            // replacing the default.
            drawable = Utils.fileTypeDrawable(TMApplication.getContext(), multiMediaDescriptor.getFileName());

        }
        return drawable;
    }


    /**
     * 简单找到文件名称
     */
    public static String getFileName(MessageInfo messageInfo) {

        final MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            // Can still return null when the descriptor has no file name; the empty string is only
            // for a missing or empty list.
            return multiMediaDescriptor.getFileName();
        } else {
            return "";
        }

    }

}
