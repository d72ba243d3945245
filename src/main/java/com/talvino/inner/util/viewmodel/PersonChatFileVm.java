/*
 * Turns one personal chat file into list display strings from two separately set records:
 * PersonalFileInfo (sender, time) and FileInfo (name, size, download status). fileTypeUrl maps the
 * extension from getFileExt to a bundled icon. initFileSize formats bytes through FormetFileSize,
 * initUserName resolves the sender through MTCoreData, and initFileStatus maps the numeric status
 * to FileDowmloadCode text. initFileStatus reads personalFileInfo when fileInfo's status is
 * not-downloaded, so both records should be set first. Nothing here notifies bindings, so views
 * must re-read after either record changes.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Account;
import greendao.gen.FileInfo;
import greendao.gen.Friend;
import greendao.gen.PersonalFileInfo;

import java.io.Serializable;
import java.text.DecimalFormat;

public class PersonChatFileVm extends BaseObservable implements AbstractModel, Serializable {
    private PersonalFileInfo personalFileInfo;
    private FileInfo fileInfo;


    public PersonalFileInfo getPersonalFileInfo() {
        return personalFileInfo;
    }

    public void setPersonalFileInfo(PersonalFileInfo personalFileInfo) {
        this.personalFileInfo = personalFileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public String disPlayFileName() {
        return (GeneralUtils.isNotNull(fileInfo) ? fileInfo.getFileName() : "");
    }


    /**
     * Returns "" when there is no file info, no extension or an unmatched extension. Matching is
     * case-sensitive, so "A.PDF" yields "PDF" and gets no icon.
     */
    public String fileTypeUrl() {
        if (fileInfo == null) {
            return "";
        }
        // A name without a usable dot comes back whole from getFileExt, so "README" is matched as
        // if it were an extension and normally falls through to default.
        String fileType = getFileExt(fileInfo.getFileName());
        if (fileType == null) {
            return "";
        }
        String fileIcon = "";
        switch (fileType) {
            case "doc":
            case "docx":
            case "docm":
            case "dotx":
            case "dotm":
                fileIcon = "file:///android_asset/file_type_img/word_chat.png";
                break;
            case "pdf":
                fileIcon = "file:///android_asset/file_type_img/pdf_chat.png";
                break;
            case "xls":
            case "xlsx":
            case "xlsm":
            case "xltx":
            case "xltm":
            case "xlsb":
            case "xlam":
                fileIcon = "file:///android_asset/file_type_img/excel_chat.png";//excel
                break;
            case "zip":
            case "rar":
            case "gz":
            case "z":
            case "arj":
            case "7z":
                fileIcon = "file:///android_asset/file_type_img/zip_chat.png";
                break;
            case "txt":
                fileIcon = "file:///android_asset/file_type_img/txt_chat.png";
                break;
            case "ppt":
            case "pptx":
            case "pptm":
            case "potx":
            case "potm":
            case "ppam":
            case "ppsx":
            case "ppsm":
                fileIcon = "file:///android_asset/file_type_img/ppt_chat.png";
                break;
            case "png":
            case "gif":
            case "jpg":
            case "bmp":
            case "jpeg":
                fileIcon = "file:///android_asset/file_type_img/pic_chat.png";
                break;
            case "exe":
            case "com":
                fileIcon = "file:///android_asset/file_type_img/exe_chat.png";
                break;
            case "html":
            case "htm":
                fileIcon = "file:///android_asset/file_type_img/html_chat.png";
                break;
            case "avi":
            case "mp4":
            case "mpg":
            case "mov":
            case "swf":
                fileIcon = "file:///android_asset/file_type_img/video_chat.png";
                break;
            case "mp3":
            case "aif":
            case "wav":
            case "ram":
            case "wma":
            case "aac":
            case "flac":
            case "amr":
                fileIcon = "file:///android_asset/file_type_img/voice_chat.png";
                break;
            case "apk":
                fileIcon = "file:///android_asset/file_type_img/apk_chat.png";
                break;
            default:
                break;
        }
        return fileIcon;
    }

    /**
     * Empty when no personal record is set. Otherwise the time text is formatted by TimeHelperUtil
     * from the record's file time.
     */
    public String initFileTime() {
        return (GeneralUtils.isNotNull(personalFileInfo) ? TimeHelperUtil.getConversationTime(personalFileInfo.getFileTime()) : "");
    }

    /**
     * With no file info this gives "0B", the same text FormetFileSize uses for a zero size.
     */
    public String initFileSize() {
        return GeneralUtils.isNotNull(fileInfo) ? FormetFileSize(fileInfo.getFileSize()) : "0B";
    }


    /**
     * Prefixes the sender's name with "来自：": the current user's own account name via
     * ShowNameUtils, or a friend's display name. For any other sender it calls
     * ChatUtils.getStrangeFriendDetail with the sender id, ignores the result and returns "".
     */
    public String initUserName() {
        if (GeneralUtils.isNotNull(personalFileInfo)) {
            // getFromUserId() must be non-null here, or equals throws before the null check
            // further down is reached.
            if (personalFileInfo.getFromUserId().equals(MTCoreData.getDefault().getUserid())) {
                Account fromUser = MTCoreData.getDefault().findAccount(MTCoreData.getDefault().getUserid());
                return "来自：" + ShowNameUtils.showAccountName(fromUser);
            } else {
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), personalFileInfo.getFromUserId());
                if (GeneralUtils.isNotNull(friend)) {
                    return "来自：" + new FriendInfoVM(friend).displayName();
                } else {
                    if (personalFileInfo.getFromUserId() != null) {
                        ChatUtils.getStrangeFriendDetail(personalFileInfo.getFromUserId());
                    }
                }
            }
        }
        return "";
    }

    public String initFileStatus() {
        if (GeneralUtils.isNotNull(fileInfo)) {
            // The status is stored as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            int fileStatus = Integer.valueOf(fileInfo.getFileStatus());
            // A not-downloaded file whose sender is the current user is shown with the
            // send-complete text instead.
            if (fileStatus == FileDowmloadCode.NOT_DOWNLOAD.getCode()) {
                if (personalFileInfo.getFromUserId().equals(MTCoreData.getDefault().getUserid())) {
                    return FileDowmloadCode.SEND_COMPLETE.getInformation();
                } else {
                    return FileDowmloadCode.NOT_DOWNLOAD.getInformation();
                }
            } else if (fileStatus == FileDowmloadCode.DOWNLOADED.getCode()) {
                return FileDowmloadCode.DOWNLOADED.getInformation();
            } else if (fileStatus == FileDowmloadCode.DOWNLOAD_PAUSE.getCode()) {
                return FileDowmloadCode.DOWNLOAD_PAUSE.getInformation();
            } else if (fileStatus == (FileDowmloadCode.DOWNLOADING.getCode())) {
                return FileDowmloadCode.DOWNLOADING.getInformation();
            } else if (fileStatus == (FileDowmloadCode.SEND_COMPLETE.getCode())) {
                return FileDowmloadCode.SEND_COMPLETE.getInformation();
            }
        }
        // Returned when there is no file info or the status matches none of the codes above.
        return "未下载";
    }


    /**
     * 获取文件名后缀
     */
    public String getFileExt(String fileName) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz". A trailing dot ("a.") or
        // no dot returns the whole name, and null or "" is returned unchanged.
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < (fileName.length() - 1)) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    //计算文件大小
    private static String FormetFileSize(long fileSize) {
        // Uses binary units with thresholds of 1024, 1024² and 1024³, and "#.00" keeps two
        // decimals. Example: 1536 bytes is 1536/1024 = 1.5, giving "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (0 == fileSize) {
            fileSizeString = "0B";
        } else if (fileSize < 1024) {
            fileSizeString = fileSize + "B";
        } else if (fileSize < Math.pow(1024, 2)) { //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < Math.pow(1024, 3)) { //如果原字节数除于1024的平方之后，少于1024，则可以直接以MB作为单位
            fileSizeString = df.format((double) fileSize / Math.pow(1024, 2)) + "MB";
        } else {
            // Anything from 1024³ bytes up stays in GB, so 3 × 1024³ bytes gives "3.00GB".
            fileSizeString = df.format((double) fileSize / Math.pow(1024, 3)) + "GB";
        }
        return fileSizeString;
    }
}
