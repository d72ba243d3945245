/*
 * Reads single fields of a message's first multimedia descriptor (record id, media type and file
 * name) behind one shared null-and-empty check. The first two methods return null when the
 * message, meta, custom meta or descriptor list is missing, or when the list is empty. The
 * file-name method returns a bracketed placeholder instead.
 */
package com.talvino.inner.util.message;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

/**
 * 描    述：获取message属性
 */
public class MessageInfoUtil {

    /**
     * 获取recordid
     */
    public static String getMessageInfoRecodId(MessageInfo messageInfo){
        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().isEmpty()) {
            return null;
        }
        // Only the first descriptor is read; any further descriptors are ignored.
        return messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().get(0).getRecordId();
    }

    /**
     * 获取媒体类型
     */
    public static Integer getMessgaMediaType(MessageInfo messageInfo){
        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().isEmpty()) {
            return null;
        }
        // Returns a boxed Integer, so callers must handle null both from the guard and from a
        // descriptor without a type.
        return messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().get(0).getMultiMediaType();

    }

    public static String getMessageFileName(MessageInfo messageInfo){
        if (messageInfo == null || messageInfo.getMsgMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias() == null
                || messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().isEmpty()) {
            // Fallback label used when there is no descriptor, so the caller always gets a
            // displayable string.
            return "[文件消息]";
        }
        // The label is prefixed to the name; a null file name yields "[文件]null" through string
        // concatenation.
        return "[文件]" + messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().get(0).getFileName();
    }
}
