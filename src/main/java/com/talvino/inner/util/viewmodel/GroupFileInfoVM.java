/*
 * Wraps one GroupFileInfo row for data binding and turns its raw fields into display text: a
 * file-type icon picked from the name's extension, a formatted time, a readable size, the sender's
 * name and a download-status label. The sender name comes from MTCoreData lookups of group members
 * and friends. When those find no name, it asks ChatUtils for the stranger's details and returns
 * empty for that call. canDelete is only stored for the view; nothing here computes it.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Friend;
import greendao.gen.GroupFileInfo;
import greendao.gen.GroupUser;

import java.io.Serializable;
import java.text.DecimalFormat;

public class GroupFileInfoVM extends BaseObservable implements AbstractModel, Serializable {

    private final L logger = new L(getClass().getSimpleName());
    /**
     * Starts as an empty row so getters work before a real row is set; the one-argument
     * constructor and setGroupFileInfo can still put null here, and each display method checks for
     * that.
     */
    private GroupFileInfo groupFileInfo = new GroupFileInfo();
    private boolean canDelete = false;

    public GroupFileInfoVM() {
    }

    public GroupFileInfoVM(GroupFileInfo groupFileInfo) {
        this.groupFileInfo = groupFileInfo;
    }

    public L getLogger() {
        return logger;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    @Bindable
    public GroupFileInfo getGroupFileInfo() {
        return groupFileInfo;
    }

    public void setGroupFileInfo(GroupFileInfo groupFileInfo) {
        this.groupFileInfo = groupFileInfo;
    }

    public String disPlayFileName() {
        if (GeneralUtils.isNotNull(groupFileInfo)) {
            return groupFileInfo.getFileName();
        } else {
            return "";
        }
    }

    /**
     * Matches the extension case-sensitively, so "DOCX" or "Pdf" hit no case and give the empty
     * string, as unknown extensions do. Because getFileExt returns the whole name when there is no
     * usable dot, a file named just "txt" still maps to the text icon.
     */
    public String fileTypeUrl() {
        if (groupFileInfo == null) {
            return "";
        }
        String extType = getFileExt(groupFileInfo.getFileName());
        if (extType == null) {
            return "";
        }
        String typeUrl = "";
        switch (extType) {
            case "doc":
            case "docm":
            case "dotm":
            case "dotx":
            case "docx":
                typeUrl = "file:///android_asset/file_type_img/word_chat.png";
                break;
            case "ppt":
            case "ppsm":
            case "potx":
            case "potm":
            case "ppam":
            case "pptx":
            case "pptm":
            case "ppsx":
                typeUrl = "file:///android_asset/file_type_img/ppt_chat.png";
                break;
            case "xls":
            case "xlsm":
            case "xlam":
            case "xltx":
            case "xltm":
            case "xlsb":
            case "xlsx":
                typeUrl = "file:///android_asset/file_type_img/excel_chat.png";
                break;
            case "txt":
                typeUrl = "file:///android_asset/file_type_img/txt_chat.png";
                break;
            case "zip":
            case "rar":
            case "arj":
            case "gz":
            case "z":
            case "7z":
                typeUrl = "file:///android_asset/file_type_img/zip_chat.png";
                break;
            case "html":
            case "htm":
                typeUrl = "file:///android_asset/file_type_img/html_chat.png";
                break;
            case "exe":
            case "com":
                typeUrl = "file:///android_asset/file_type_img/exe_chat.png";
                break;
            case "apk":
                typeUrl = "file:///android_asset/file_type_img/apk_chat.png";
                break;
            case "pdf":
                typeUrl = "file:///android_asset/file_type_img/pdf_chat.png";
                break;
            case "png":
            case "gif":
            case "bmp":
            case "jpg":
            case "jpeg":
                typeUrl = "file:///android_asset/file_type_img/pic_chat.png";
                break;
            case "mp4":
            case "avi":
            case "mpg":
            case "mov":
            case "swf":
                typeUrl = "file:///android_asset/file_type_img/video_chat.png";
                break;
            case "wav":
            case "aif":
            case "mp3":
            case "ram":
            case "wma":
            case "amr":
            case "flac":
            case "aac":
                typeUrl = "file:///android_asset/file_type_img/voice_chat.png";
                break;
        }
        return typeUrl;
    }

    public String initFileTime() {
        if (GeneralUtils.isNotNull(groupFileInfo)) {
            return TimeHelperUtil.getConversationTime(groupFileInfo.getFileTime());
        } else {
            return "";
        }
    }

    /**
     * A null row reads as "0B", matching FormetFileSize's zero case.
     */
    public String initFileSize() {
        if (GeneralUtils.isNotNull(groupFileInfo)) {
            return FormetFileSize(groupFileInfo.getFileSize());
        } else {
            return "0B";
        }
    }

    /**
     * Resolution order: group nickname from the sender's membership row, then the friend record's
     * display name, then the member's system nickname through ShowNameUtils. When nothing fits, a
     * stranger-detail request is fired for the sender and the name is empty for this call.
     */
    public String initUserName() {
        String userName = "";
        if (GeneralUtils.isNotNull(groupFileInfo)) {
            GroupUser groupUser = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), groupFileInfo.getGroupId(), groupFileInfo.getFromUserId());
            if (GeneralUtils.isNotNull(groupUser)) {
                if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {   //群成员昵称
                    userName = "来自：" + groupUser.getGroupNickName();
                } else {
                    // Here the membership row exists but has no group nickname, so the friend list
                    // is tried before the member's own nickname.
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), groupFileInfo.getFromUserId());
                    if (GeneralUtils.isNotNull(friend)) {
                        userName = "来自：" + new FriendInfoVM(friend).displayName();
                    } else {
                        if (GeneralUtils.isNotNullOrEmpty(groupUser.getUserNickname())) {
                            userName = "来自：" + ShowNameUtils.showNameWithRemark(groupUser);//系统昵称
                        } else {
                            if (groupUser.getFriendUserId() != null) {
                                ChatUtils.getStrangeFriendDetail(groupUser.getFriendUserId());
                            }
                        }
                    }
                }
            } else {
                // With no membership row, only the friend list is tried, using the remark-aware
                // name.
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), groupFileInfo.getFromUserId());
                if (GeneralUtils.isNotNull(friend)) {
                    userName = "来自：" + ShowNameUtils.showNameWithRemark(friend);//系统昵称
                } else {//发文件的人，在我的好友列表和群好友列表里都没有找到
                    if (groupFileInfo.getFromUserId() != null) {
                        ChatUtils.getStrangeFriendDetail(groupFileInfo.getFromUserId());
                    }
                }
            }
        }
        return userName;
    }

    /**
     * Parses the stored status string as an int and maps it to the matching FileDowmloadCode
     * label; an unknown code or a null row gives a fixed fallback label. A non-numeric or null
     * status throws NumberFormatException, which nothing here catches.
     */
    public String initFileStatus() {
        if (GeneralUtils.isNotNull(groupFileInfo)) {
            int fileStatus = Integer.valueOf(groupFileInfo.getFileStatus());
            if (fileStatus == FileDowmloadCode.NOT_DOWNLOAD.getCode()) {
                return FileDowmloadCode.NOT_DOWNLOAD.getInformation();
            } else if (fileStatus == FileDowmloadCode.DOWNLOADED.getCode()) {
                return FileDowmloadCode.DOWNLOADED.getInformation();
            } else if (fileStatus == FileDowmloadCode.DOWNLOAD_PAUSE.getCode()) {
                return FileDowmloadCode.DOWNLOAD_PAUSE.getInformation();
            } else if (fileStatus == FileDowmloadCode.DOWNLOADING.getCode()) {
                return FileDowmloadCode.DOWNLOADING.getInformation();
            } else if (fileStatus == FileDowmloadCode.UPLOAD_COMPLETE.getCode()) {
                return FileDowmloadCode.UPLOAD_COMPLETE.getInformation();
            }
        }
        return "未下载";
    }

    /**
     * 获取文件后缀名
     */
    public String getFileExt(String fileName) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot, or
        // one ending in a dot such as "a.", comes back unchanged, and null or empty is returned as
        // given.
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * 格式转换
     */
    private static String FormetFileSize(long fileS) {
        // Picks the unit by comparing against powers of 1024 and formats with "#.00", which always
        // keeps two decimals: 1536 gives "1.50KB" and 1048576 gives "1.00MB". Sizes under 1024 are
        // printed as whole bytes, so 500 gives "500B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            return "0B";
        } else if (fileS < 1024) {
            fileSizeString = fileS + "B";
        } else if (fileS < Math.pow(1024, 2)) {//小于1m
            fileSizeString = df.format((double) fileS / Math.pow(1024, 1)) + "KB";
        } else if (fileS < Math.pow(1024, 3)) {//小于1G
            fileSizeString = df.format((double) fileS / Math.pow(1024, 2)) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / Math.pow(1024, 3)) + "GB";
        }
        return fileSizeString;
    }

}
