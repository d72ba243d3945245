/*
 * Adapts a media search result, either one group or personal message carrying an image or video or
 * a plain title row, into the paths, labels and bean the media grid needs. Each media accessor
 * picks the message by isGroup, parses its JSON meta with fastjson and reads only the first entry
 * of the multi-media list. A stored media path is used when it names an existing file; otherwise
 * server URLs are built from file ids through APPConfiguration.
 */
package com.talvino.inner.util.viewmodel;

import android.graphics.Point;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.SystemAlarmManager;
import com.talvino.inner.util.TimeUtil;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class RecordSearchMediaVm {
    private GroupMessageDB groupMessageDB;
    private PersonMessage personMessage;
    private String title;
    /**
     * Year-month label, filled by mediaDate on first use and reused after that.
     */
    private String mediaDate;
    private boolean isGroup;
    /**
     * True only for rows from the title constructor; these rows hold no message, so only isTitle
     * and getTitle apply to them.
     */
    private boolean isTitle;

    public RecordSearchMediaVm(PersonMessage personMessage) {
        this.personMessage = personMessage;
        isGroup = false;
    }

    public RecordSearchMediaVm(GroupMessageDB groupMessage) {
        this.groupMessageDB = groupMessage;
        isGroup = true;
    }

    public RecordSearchMediaVm(String title) {
        this.title = title;
        isTitle = true;
    }

    /*
     * 获取Url显示在缩略图image中
     */
    public String getShowPath() {
        // The thumbnail comes from the local path when that file exists, otherwise from server ids
        // in the meta, and is null when the meta has no media.
        String mediaPath = isGroup ? groupMessageDB.getMediaUrl() : personMessage.getMediaUrl();
        String msg_meta = isGroup ? groupMessageDB.getMsgMeta() : personMessage.getMsgMeta();
        // 本地缓存是否存在，不存在就url路径获取
        if (!GeneralUtils.isNotNullOrEmpty(mediaPath) || !new File(mediaPath).exists()) {
            MessageMeta messageMeta = JSONObject.parseObject(msg_meta, MessageMeta.class);
            if (messageMeta != null && messageMeta.getCustomMeta() != null && messageMeta.getCustomMeta().getMultiMedias() != null && !messageMeta.getCustomMeta().getMultiMedias().isEmpty()) {
                MessageMeta.MultiMediaDescriptor multiMediaDescriptor = messageMeta.getCustomMeta().getMultiMedias().get(0);
                // A video uses its cover image id first, then the video download URL, and is null
                // when neither id is present.
                if (getMediaType().equals(MTRuntime.getVideoTag())) {
                    if (multiMediaDescriptor.getVideoInfo() != null && GeneralUtils.isNotNullOrEmpty(multiMediaDescriptor.getVideoInfo().getVideoImgId())) {
                        mediaPath = APPConfiguration.getServerPicUrl(multiMediaDescriptor.getVideoInfo().getVideoImgId());
                    } else if (GeneralUtils.isNotNullOrEmpty(multiMediaDescriptor.getFileId())) {
                        mediaPath = APPConfiguration.getServiceVideoDownloadUrl(multiMediaDescriptor.getFileId());
                    } else {
                        mediaPath = null;
                    }
                } else {
                    // An image asks the server for a thumbnail at the size ImageUtil derives from
                    // the original width and height.
                    Point point = ImageUtil.machingImageSize(multiMediaDescriptor.getWidth().intValue(), multiMediaDescriptor.getHeight().intValue());
                    mediaPath = APPConfiguration.getChatListServerPicUrl(multiMediaDescriptor.getFileId(), point.x, point.y);
                }
            } else {
                mediaPath = null;
            }
        }
        return mediaPath;
    }

    /**
     * 下载的原图路径，服务器路径
     */
    public String getDownLoadPath() {
        // Always builds a server address from the first file id and ignores any local copy: the
        // video download URL for videos, otherwise the original-size picture URL; null when the
        // meta has no media.
        String msg_meta = isGroup ? groupMessageDB.getMsgMeta() : personMessage.getMsgMeta();
        MessageMeta messageMeta = JSONObject.parseObject(msg_meta, MessageMeta.class);
        if (messageMeta != null && messageMeta.getCustomMeta() != null && messageMeta.getCustomMeta().getMultiMedias() != null && !messageMeta.getCustomMeta().getMultiMedias().isEmpty()) {
            List<MessageMeta.MultiMediaDescriptor> medias = messageMeta.getCustomMeta().getMultiMedias();
            if (getMediaType().equals(MTRuntime.getVideoTag())) {
                return APPConfiguration.getServiceVideoDownloadUrl(medias.get(0).getFileId());
            } else {
                return APPConfiguration.getChatListServerPicUrlOrigin(medias.get(0).getFileId());
            }
        }
        return null;
    }

    /**
     * The message's msg field holds the media type tag, which is compared with the video and
     * picture tags from MTRuntime.
     */
    public String getMediaType() {
        if (isGroup) {
            return groupMessageDB.getMsg();
        } else {
            return personMessage.getMsg();
        }
    }

    public String getSeverMsgId() {
        if (isGroup) {
            return groupMessageDB.getSvrMsgId();
        } else {
            return personMessage.getSvrMsgId();
        }
    }

    public boolean isVideo() {
        if (getMediaType().equals(MTRuntime.getVideoTag())) {
            return true;
        }
        return false;
    }

    /**
     * Formats the first media's duration in seconds as mm:ss below an hour and hh:mm:ss from an
     * hour up; a missing message, meta, media list or video info gives 00:00.
     */
    public String getVideoTime() {
        String msgMeta = "";
        if (isGroup) {
            if (groupMessageDB == null) {
                return "00:00";
            }
            msgMeta = groupMessageDB.getMsgMeta();
        } else {
            if (personMessage == null) {
                return "00:00";
            }
            msgMeta = personMessage.getMsgMeta();

        }
        MessageMeta messageMeta = JSONObject.parseObject(msgMeta, MessageMeta.class);
        if (messageMeta != null && messageMeta.getCustomMeta() != null && messageMeta.getCustomMeta().getMultiMedias() != null && !messageMeta.getCustomMeta().getMultiMedias().isEmpty()) {
            int videoTime = 0;
            if (messageMeta.getCustomMeta().getMultiMedias().get(0).getVideoInfo() != null) {
                videoTime = messageMeta.getCustomMeta().getMultiMedias().get(0).getVideoInfo().getVideoTime();
                DecimalFormat df = new DecimalFormat("00");
                // For example 45 gives 00:45 and 125 gives 02:05.
                if (videoTime < 60) {
                    return "00:" + df.format(videoTime);
                } else if (videoTime >= 60 && videoTime < 3600) {
                    //60~3600之间
                    int minute = videoTime / 60;
                    int second = videoTime % 60;
                    return df.format(minute) + ":" + df.format(second);
                } else {
                    // For example 3725 gives hour 1 and a remainder of 125, so 01:02:05; the 00
                    // pattern pads short values but does not cut long ones, so 100 hours prints as
                    // 100.
                    int hour = videoTime / 3600;
                    int last = videoTime % 3600;
                    int minute = last / 60;
                    int second = last % 60;
                    return df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
                }
            } else {
                return "00:00";
            }
        } else {
            return "00:00";
        }
    }

    public String mediaDate() {
        if (mediaDate == null) {
            if (isGroup) {
                mediaDate = TimeUtil.getYearMonthByTimestamp(groupMessageDB.getTimestamp());
            } else {
                mediaDate = TimeUtil.getYearMonthByTimestamp(personMessage.getTimestamp());
            }
        }
        return mediaDate;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fills a new bean for the media viewer, or returns null when the meta string is null, has no
     * media list, or has a null first descriptor; only that last case posts an alarm.
     */
    public ImageMessageBean getImageMessageBean() {
        ImageMessageBean imageMessageBean = new ImageMessageBean();
        String msgMetaStr = isGroup ? groupMessageDB.getMsgMeta() : personMessage.getMsgMeta();
        String type = isGroup ? groupMessageDB.getMsg() : personMessage.getMsg();
        String svrMsgId = isGroup ? groupMessageDB.getSvrMsgId() : personMessage.getSvrMsgId();
        Boolean sendStatus = isGroup ? groupMessageDB.getSendStatus() : personMessage.getSendStatus();
        if (msgMetaStr == null) {
            return null;
        }
        MessageMeta messageMeta = JSONObject.parseObject(msgMetaStr, MessageMeta.class);
        if (messageMeta != null && messageMeta.getCustomMeta() != null && messageMeta.getCustomMeta().getMultiMedias() != null && !messageMeta.getCustomMeta().getMultiMedias().isEmpty()) {
            MessageMeta.MultiMediaDescriptor imagedescriptor = null;
            MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                imagedescriptor = customMeta.getMultiMedias().get(0);
                if (imagedescriptor == null) {
                    SystemAlarmManager.getInstance().postMetaNullMsg();
                    return null;
                }
            }
            // With no send status the id is set only when it is present; with a send status it is
            // copied as it is, null included.
            if(sendStatus == null){
                if(svrMsgId!=null){
                    imageMessageBean.setSeverMsgId("" + svrMsgId);
                }
            }else {
                imageMessageBean.setSeverMsgId(svrMsgId);
            }

            imageMessageBean.setFileId(imagedescriptor.getFileId());
            imageMessageBean.setFormatType(imagedescriptor.getExtend());
            imageMessageBean.setShowPath(getShowPath());
            imageMessageBean.setDownloadPath(getDownLoadPath());
            //视频
            if(type.contains(MTRuntime.getVideoTag())){
                imageMessageBean.setVideoPlayPath(getVideoPlayPath());
                imageMessageBean.setSize(imagedescriptor.getSize()!=null?imagedescriptor.getSize().intValue():0);
            }
            imageMessageBean.setMeta_str(msgMetaStr);
            // The flag is 1 when the descriptor carries emoji text and 0 when it does not.
            imageMessageBean.setIsXiyizhanGif(GeneralUtils.isNullOrEmpty(imagedescriptor.getEmText())?0:1);
            imageMessageBean.setWidth(imagedescriptor.getWidth());
            imageMessageBean.setHeight(imagedescriptor.getHeight());
            imageMessageBean.setFileName(imagedescriptor.getFileName());
            // Media type 0 means the type contains the picture tag; any other type gives 1.
            imageMessageBean.setMediaType(type.contains(MTRuntime.getPicTag())?0:1);
        } else {
            return null;
        }
        return imageMessageBean;
    }

    /**
     * Plays the local file when it exists, otherwise the download URL of the first media, or null
     * when there is no media or that URL is empty.
     */
    public String getVideoPlayPath(){
        String mediaPath = isGroup?groupMessageDB.getMediaUrl():personMessage.getMediaUrl();
        String msg_meta = isGroup?groupMessageDB.getMsgMeta():personMessage.getMsgMeta();
        MessageMeta messageMeta = JSONObject.parseObject(msg_meta, MessageMeta.class);
        // 本地缓存是否存在，没有本地路径，播放就是去服务器地址
        if (!GeneralUtils.isNotNullOrEmpty(mediaPath) || !new File(mediaPath).exists()) {
            List<MessageMeta.MultiMediaDescriptor> medias = messageMeta.getCustomMeta().getMultiMedias();
            // 取第一个地址
            if(medias.size()<1 || !GeneralUtils.isNotNullOrEmpty(APPConfiguration.getServiceVideoDownloadUrl(medias.get(0).getFileId()))){
                return null;
            }else {
                return APPConfiguration.getServiceVideoDownloadUrl(medias.get(0).getFileId());
            }
        }
        return mediaPath;
    }
}
