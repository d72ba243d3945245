/*
 * Models a message's metadata as a tree of plain beans, with CustomMeta at the root. The outer
 * class adds read-only checks that each look at one branch and return false or null when it is
 * absent, so a meta with no customMeta fails every check. The media checks read only the first
 * entry's code, compared with MutilMediaType values. Most numbers are boxed, so an unset value
 * stays null and must be checked before unboxing. The checks are independent: one meta can be both
 * a quote and a link.
 */
package com.zennoza.tm.tminner.android.pojo.message;

import com.prirator.android.lib.util.GeneralUtils;

import java.util.List;

/**
 * 消息的 msgMeta (JSON, 由 Gson 读写)
 */
public class MessageMeta {
    /**
     * Null until set; every helper below tests it first, so none of them throws on a meta without
     * custom content.
     */
    private CustomMeta customMeta;

    public CustomMeta getCustomMeta() {
        return customMeta;
    }

    public void setCustomMeta(CustomMeta customMeta) {
        this.customMeta = customMeta;
    }

    /**
     * 引用消息: 带有被引用消息的 ID
     */
    public boolean isQuoteMsg() {
        // An empty reid counts as no quote, so a meta whose reid is "" is not a quote even though
        // getReid returns "".
        return customMeta != null && GeneralUtils.isNotNullOrEmpty(customMeta.getReid());
    }

    public String getReid() {
        // Returns the raw value, unlike isQuoteMsg, so an empty string passes through unchanged.
        return customMeta == null ? null : customMeta.getReid();
    }

    public boolean isLinkUrl() {
        // Only presence is tested: a descriptor with every field null still makes this true.
        return customMeta != null && customMeta.getMultiLinkUrl() != null;
    }

    public boolean isMergeMsg() {
        // True as soon as a descriptor exists, even if its mergeMsg list is null or empty.
        return customMeta != null && customMeta.getMsgDescriptor() != null;
    }

    private Integer firstMediaType() {
        // Null stands for no media at all; CustomMeta's own multiMediaType is not read here, only
        // the first list entry's code.
        if (customMeta == null || customMeta.getMultiMedias() == null || customMeta.getMultiMedias().isEmpty()) {
            return null;
        }
        // Only index 0 decides the type: a list of [audio, picture] counts as audio, whatever
        // follows.
        return customMeta.getMultiMedias().get(0).getMultiMediaType();
    }

    public boolean isAudio() {
        Integer type = firstMediaType();
        // The null test must come first, because comparing the Integer with an int unboxes it and
        // would throw on null.
        return type != null && type == MutilMediaType.AUDIO_FILE.value();
    }

    public boolean isFile() {
        Integer type = firstMediaType();
        // Offline files (4) and group shared files (5) both count as files; a video (3) or a
        // picture (1) does not.
        return type != null && (type == MutilMediaType.OFFLINE_FILE.value() || type == MutilMediaType.GROUP_SHARED_FILE.value());
    }

    /**
     * 自定义内容: 多媒体、@、引用、链接、日程、合并转发、音视频
     */
    public static class CustomMeta {
        /**
         * The order of the list matters, because the outer checks look only at its first entry.
         */
        private List<MultiMediaDescriptor> multiMedias;
        /**
         * A type code kept apart from the per-entry codes; the helpers in the outer class ignore
         * it.
         */
        private Integer multiMediaType;
        private RtcInfo rtcInfo;
        /**
         * The quoted message's id; isQuoteMsg treats null and empty alike.
         */
        private String reid;
        private String asUsers;
        private LinkUrlDescriptor multiLinkUrl;
        /**
         * Several schedules fit in one meta, unlike the link and merge fields, which hold one
         * descriptor each.
         */
        private List<ScheduleDescriptor> multiSchedule;
        private MergeMsgDescriptor msgDescriptor;
        /**
         * A plain string that no helper here reads.
         */
        private String revokeUserId;

        public List<MultiMediaDescriptor> getMultiMedias() {
            return multiMedias;
        }

        public void setMultiMedias(List<MultiMediaDescriptor> multiMedias) {
            this.multiMedias = multiMedias;
        }

        public Integer getMultiMediaType() {
            return multiMediaType;
        }

        public void setMultiMediaType(Integer multiMediaType) {
            this.multiMediaType = multiMediaType;
        }

        public RtcInfo getRtcInfo() {
            return rtcInfo;
        }

        public void setRtcInfo(RtcInfo rtcInfo) {
            this.rtcInfo = rtcInfo;
        }

        public String getReid() {
            return reid;
        }

        public void setReid(String reid) {
            this.reid = reid;
        }

        public String getAsUsers() {
            return asUsers;
        }

        public void setAsUsers(String asUsers) {
            this.asUsers = asUsers;
        }

        public LinkUrlDescriptor getMultiLinkUrl() {
            return multiLinkUrl;
        }

        public void setMultiLinkUrl(LinkUrlDescriptor multiLinkUrl) {
            this.multiLinkUrl = multiLinkUrl;
        }

        public List<ScheduleDescriptor> getMultiSchedule() {
            return multiSchedule;
        }

        public void setMultiSchedule(List<ScheduleDescriptor> multiSchedule) {
            this.multiSchedule = multiSchedule;
        }

        public MergeMsgDescriptor getMsgDescriptor() {
            return msgDescriptor;
        }

        public void setMsgDescriptor(MergeMsgDescriptor msgDescriptor) {
            this.msgDescriptor = msgDescriptor;
        }

        public String getRevokeUserId() {
            return revokeUserId;
        }

        public void setRevokeUserId(String revokeUserId) {
            this.revokeUserId = revokeUserId;
        }

    }

    /**
     * 一个多媒体 (图片、语音、视频、文件)
     */
    public static class MultiMediaDescriptor {
        /**
         * The per-entry media code, compared with MutilMediaType values; null leaves isAudio and
         * isFile false and makes the upload type online_file.
         */
        private Integer multiMediaType;
        private String fileId;
        /**
         * An id kept apart from fileId; the class never copies one into the other.
         */
        private String fileId_group;
        private String recordId;
        private String fileName;
        /**
         * VideoExtend.getType takes this Integer as it is, null included, and falls back to mp4
         * for any code it does not know.
         */
        private Integer extend;
        private Integer width;
        private Integer height;
        /**
         * An Integer, so it tops out at 2147483647, while VideoInfo.videoSize is a Long.
         */
        private Integer size;
        private Integer second;
        private String emText;
        private String uploadFileType;
        /**
         * Null until set, so callers must check it before reading cover or length data.
         */
        private VideoInfo videoInfo;
        /**
         * 本地文件路径
         */
        private String file;

        public Integer getMultiMediaType() {
            return multiMediaType;
        }

        public void setMultiMediaType(Integer multiMediaType) {
            this.multiMediaType = multiMediaType;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileId_group() {
            return fileId_group;
        }

        public void setFileId_group(String fileId_group) {
            this.fileId_group = fileId_group;
        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Integer getExtend() {
            return extend;
        }

        public void setExtend(Integer extend) {
            this.extend = extend;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public Integer getSize() {
            return size;
        }

        public void setSize(Integer size) {
            this.size = size;
        }

        public Integer getSecond() {
            return second;
        }

        public void setSecond(Integer second) {
            this.second = second;
        }

        public String getEmText() {
            return emText;
        }

        public void setEmText(String emText) {
            this.emText = emText;
        }

        /**
         * The upload's "type" form field. Nothing sets it on a message being sent: pictures go up
         * as "picture", other media as "online_file", as the core's other uploads do.
         */
        public String getUploadFileType() {
            if (uploadFileType == null) {
                // Integer.valueOf(...).equals avoids unboxing a possibly null multiMediaType: null
                // and 3 both give online_file, and only code 1 gives picture.
                return Integer.valueOf(MutilMediaType.PIC.value()).equals(multiMediaType) ? "picture" : "online_file";
            }
            // A value set explicitly wins, even one that disagrees with multiMediaType.
            return uploadFileType;
        }

        public void setUploadFileType(String uploadFileType) {
            this.uploadFileType = uploadFileType;
        }

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }

        public void setVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

    
        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }

    /**
     * 视频封面和时长
     */
    public static class VideoInfo {
        /**
         * videoImgId and videoImageUrl are separate fields; nothing here derives one from the
         * other.
         */
        private String videoImgId;
        private String videoImageUrl;
        private Integer videoImgExt;
        private Integer videoTime;
        /**
         * A Long, unlike MultiMediaDescriptor.size, so values past the Integer range fit.
         */
        private Long videoSize;

        public String getVideoImgId() {
            return videoImgId;
        }

        public void setVideoImgId(String videoImgId) {
            this.videoImgId = videoImgId;
        }

        public String getVideoImageUrl() {
            return videoImageUrl;
        }

        public void setVideoImageUrl(String videoImageUrl) {
            this.videoImageUrl = videoImageUrl;
        }

        public Integer getVideoImgExt() {
            return videoImgExt;
        }

        public void setVideoImgExt(Integer videoImgExt) {
            this.videoImgExt = videoImgExt;
        }

        public Integer getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(Integer videoTime) {
            this.videoTime = videoTime;
        }

        public Long getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(Long videoSize) {
            this.videoSize = videoSize;
        }

    }

    /**
     * 链接消息
     */
    public static class LinkUrlDescriptor {
        /**
         * field, title and description are stored as given; isLinkUrl looks at none of them.
         */
        private String field;
        private String title;
        private String description;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }

    /**
     * 音视频通话信息
     */
    public static class RtcInfo {
        private String roomId;
        private String sponsor;
        /**
         * Boxed, so an unset status stays null; RtcState holds the codes 0 to 3, but nothing here
         * ties it to this field.
         */
        private Integer status;
        private Integer rtcTime;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getSponsor() {
            return sponsor;
        }

        public void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public Integer getRtcTime() {
            return rtcTime;
        }

        public void setRtcTime(Integer rtcTime) {
            this.rtcTime = rtcTime;
        }

    }

    /**
     * 日程
     */
    public static class ScheduleDescriptor {
        private Integer type;
        private String title;
        /**
         * Boxed times, so a schedule may lack a start or an end; no check keeps startTime before
         * endTime.
         */
        private Long startTime;
        private Long endTime;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public Long getEndTime() {
            return endTime;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }

    }

    /**
     * 合并转发
     */
    public static class MergeMsgDescriptor {
        private String title;
        /**
         * A primitive int, so an absent value reads as 0 rather than null, unlike most fields in
         * this file.
         */
        private int sourceType;
        private String cardMsg;
        /**
         * The forwarded entries in order; each one carries sender display data alongside its
         * message id.
         */
        private List<MergeMsgBean> mergeMsg;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getSourceType() {
            return sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public String getCardMsg() {
            return cardMsg;
        }

        public void setCardMsg(String cardMsg) {
            this.cardMsg = cardMsg;
        }

        public List<MergeMsgBean> getMergeMsg() {
            return mergeMsg;
        }

        public void setMergeMsg(List<MergeMsgBean> mergeMsg) {
            this.mergeMsg = mergeMsg;
        }

    }

    /**
     * 合并转发中的一条消息
     */
    public static class MergeMsgBean {
        private String msgId;
        private String fromName;
        private String fromHeadId;
        /**
         * An int, so a missing value reads as 0.
         */
        private int fromHeadType;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public String getFromHeadId() {
            return fromHeadId;
        }

        public void setFromHeadId(String fromHeadId) {
            this.fromHeadId = fromHeadId;
        }

        public int getFromHeadType() {
            return fromHeadType;
        }

        public void setFromHeadType(int fromHeadType) {
            this.fromHeadType = fromHeadType;
        }

    }
}
