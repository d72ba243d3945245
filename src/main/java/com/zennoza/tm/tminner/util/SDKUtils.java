/*
 * Stateless helpers used across the SDK: weighted string length, file size and status text,
 * network checks, encoding detection from a file's first two bytes, copying between message
 * entities and their "last message" counterparts, and tracking pending reqIds. The reqId helpers
 * share SDKContants' static map and build the same type-prefixed key, so a reqId stored under one
 * msgType is found or removed only with that same msgType. Friend and runtime queries delegate to
 * MTDtManager and MTRuntime.
 */
package com.zennoza.tm.tminner.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;
import greendao.gen.LastGroupMessage;
import greendao.gen.LastPersonMessage;
import greendao.gen.PersonMessage;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class SDKUtils {

    /**
     * Weights each char: one matched by the pattern's CJK range counts 3, any other counts 1, so
     * "ab中" gives 1 + 1 + 3 = 5. A null str throws NullPointerException at split.
     */
    public static int getStrLength(String str) {
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为3，否则为1 */
        Pattern p = Pattern.compile(chinese);
        // Splitting on the empty pattern yields one piece per UTF-16 char, so a surrogate pair
        // counts as two non-matching pieces.
        String[] strings = str.split("");
        for (int i = 0; i < strings.length; i++) {
            // Skips any empty piece the split may produce, so it adds nothing to the length.
            if (!strings[i].isEmpty()) {
                boolean m = p.matcher(strings[i]).matches();
                if (m) {
                    valueLength = valueLength + 3;
                } else {
                    valueLength = valueLength + 1;
                }
            }

        }
        return valueLength;
    }

    /**
     * 格式化文件大小
     *
     * @param fileS 文件大小
     * @return 文件大小格式化
     */
    public static String formetFileSize(long fileS) {// 转换文件大小
        // Each unit branch divides by its threshold and formats with two decimals: 1536 gives 1.5
        // and prints "1.50KB", and 1048576 prints "1.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero returns early; negative sizes fall into the bytes branch, so -5 gives "-5B".
        if (fileS == 0) {
            return "0B";
        }
        if (fileS < 1024) {
            fileSizeString = fileS + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 处理不同的文件状态
     *
     * @param status 文件状态
     */
    public static String initFileStatus(String status) {
        if (GeneralUtils.isNotNull(status)) {
            // Integer.valueOf throws NumberFormatException for text that is not an integer, so
            // callers must pass a numeric code.
            int fileStatus = Integer.valueOf(status);
            if (fileStatus == FileDowmloadCode.NOT_DOWNLOAD.getCode()) {
                return FileDowmloadCode.NOT_DOWNLOAD.getInformation();
            } else if (fileStatus == FileDowmloadCode.DOWNLOADED.getCode()) {
                return FileDowmloadCode.DOWNLOADED.getInformation();
            } else if(fileStatus == FileDowmloadCode.DOWNLOAD_PAUSE.getCode()){
                return FileDowmloadCode.DOWNLOAD_PAUSE.getInformation();
            } else if(fileStatus == FileDowmloadCode.DOWNLOADING.getCode()){
                return FileDowmloadCode.DOWNLOADING.getInformation();
            } else if(fileStatus == FileDowmloadCode.UPLOAD_COMPLETE.getCode()){
                return FileDowmloadCode.UPLOAD_COMPLETE.getInformation();
            }
        }
        // Reached when status fails the null check or matches none of the five codes.
        return "未下载";
    }

    /**
     * wifi是否连接
     *
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;

        if (info == null) {
            return false;
        }
        // Requires an established connection, not just an active network of the Wi-Fi type.
        return info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 移动网络是否连接
     *
     * @return
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }
        // True only when the active network is connected and of the mobile type.
        return info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 根据文件路径获取文件编码
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public static String codeString(String filePath) throws Exception {
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(filePath));
        int p;
        try {
            // Combines the first two bytes big-endian, so bytes EF BB give 0xefbb. On an empty
            // file both reads return -1, giving -257, which falls to the default.
            p = (bin.read() << 8) + bin.read();
        } finally {
            // The stream is closed in finally so a failed read does not leave the file open.
            bin.close();
        }

        String code = null;

        // Only these four two-byte prefixes are recognised; anything else, including empty or
        // one-byte files, is reported as GBK.
        switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            case 0x5c75:
                code = "ANSI|ASCII";
                break;
            default:
                code = "GBK";
        }

        return code;
    }

    /**
     * Person转LastPerson
     * @param person
     */
    public static LastPersonMessage copyFromPersonMessage(PersonMessage person){
        LastPersonMessage last = new LastPersonMessage();
        // After the property copy the id is cleared, so the copy does not keep the source row's
        // primary key.
        ReflectionUtil.copyPropertiesEmpty(person, last);
        last.setId(null);
        // Ensures the copy never has a null msg, even when the source had none.
        if(last.getMsg()==null){
            last.setMsg("");
        }
        return last;
    }

    /**
     * Group转LastGroup
     * @param group
     */
    public static LastGroupMessage copyFromGroupMessage(GroupMessageDB group){
        LastGroupMessage last = new LastGroupMessage();
        // Same steps as copyFromPersonMessage: copy the properties, clear the id and default msg
        // to empty.
        ReflectionUtil.copyPropertiesEmpty(group, last);
        last.setId(null);
        if(last.getMsg()==null){
            last.setMsg("");
        }
        return last;
    }

    /**
     * LastGroup转Group
     * @param last
     */
    public static GroupMessageDB copyFromLastGroupMsg(LastGroupMessage last){
        GroupMessageDB group = new GroupMessageDB();
        ReflectionUtil.copyPropertiesEmpty(last, group);
        group.setId(null);
        if(group.getMsg()==null){
            group.setMsg("");
        }
        return group;
    }

    /**
     * LastPerson转Person
     * @param last
     */
    public static PersonMessage copyFromLastPersonMsg(LastPersonMessage last){
        PersonMessage person = new PersonMessage();
        ReflectionUtil.copyPropertiesEmpty(last, person);
        person.setId(null);
        if(person.getMsg()==null){
            person.setMsg("");
        }
        return person;
    }

    /**
     * 存reqId
     *
     * @param reqId
     * @param msgType
     */
    public static void putReqId(String reqId, Integer msgType) {
        // Types 1, 3 and 0 prefix the key with GROUP, OFFICIAL and PERSON, so reqId "42" with type
        // 1 is stored as "GROUP42"; other types store the bare reqId. A null msgType throws
        // NullPointerException at equals.
        if (msgType.equals(1)) {
            SDKContants.groupAndOfficialHasReqId.put(SDKContants.GROUP_START_TYPE + reqId, null);
        } else if (msgType.equals(3)) {
            SDKContants.groupAndOfficialHasReqId.put(SDKContants.OFFICIAL_START_TYPE + reqId, null);
        } else if (msgType.equals(0)) {
            SDKContants.groupAndOfficialHasReqId.put(SDKContants.PERSON_START_TYPE + reqId, null);
        } else {
            SDKContants.groupAndOfficialHasReqId.put(reqId, null);
        }
    }

    /**
     * 移除reqId
     *
     * @param reqId
     * @param msgType
     */
    public static void removeReqId(String reqId, Integer msgType) {
        // Must be called with the msgType used in putReqId, because a different type builds a
        // different key and removes nothing.
        if (msgType.equals(1)) {
            SDKContants.groupAndOfficialHasReqId.remove(SDKContants.GROUP_START_TYPE + reqId);
        } else if (msgType.equals(3)) {
            SDKContants.groupAndOfficialHasReqId.remove(SDKContants.OFFICIAL_START_TYPE + reqId);
        } else if (msgType.equals(0)) {
            SDKContants.groupAndOfficialHasReqId.remove(SDKContants.PERSON_START_TYPE + reqId);
        } else {
            SDKContants.groupAndOfficialHasReqId.remove(reqId);
        }
    }

    /**
     * 包含reqId
     *
     * @param reqId
     * @param msgType
     */
    public static boolean containReqId(String reqId, Integer msgType) {
        if (msgType.equals(1)) {
            return SDKContants.groupAndOfficialHasReqId.containsKey(SDKContants.GROUP_START_TYPE + reqId);
        } else if (msgType.equals(3)) {
            return SDKContants.groupAndOfficialHasReqId.containsKey(SDKContants.OFFICIAL_START_TYPE + reqId);
        } else if (msgType.equals(0)) {
            return SDKContants.groupAndOfficialHasReqId.containsKey(SDKContants.PERSON_START_TYPE + reqId);
        }

        // Types other than 1, 3 and 0 look up the bare reqId.
        return SDKContants.groupAndOfficialHasReqId.containsKey(reqId);
    }

    /**
     * 清除reqId
     */
    public static void removeAllReqId() {
        // Drops every tracked reqId of every type at once.
        SDKContants.groupAndOfficialHasReqId.clear();
    }

    /**
     * 获取好友连接状态
     */
    public static boolean getFriendConnectStatus(String sender) {
        FriendModel f = MTDtManager.getDefault().findFriendModelByFriendUid(sender);
        boolean isConnect = false;

        // An unknown sender leaves isConnect false.
        if (GeneralUtils.isNotNull(f)) {
            // 5 marks offline; any qualifying device sets it to 1.
            int online = 5; //用于存储计算结果

            if (GeneralUtils.isNotNullOrEmpty(f.getStatusList().toString())) {
                for (Messages.EquipmentStatus equipmentStatus : f.getStatusList()) {
                    // A device counts only if it is ONLINE, BUSY or LEAVE and is PC, WEB, Android
                    // or iOS; other equipment types never count.
                    if (equipmentStatus.getStatus() == Messages.Status.ONLINE || equipmentStatus.getStatus() == Messages.Status.BUSY || equipmentStatus.getStatus() == Messages.Status.LEAVE) {
                        if (equipmentStatus.getEquipment() == Messages.Equipment.PC || equipmentStatus.getEquipment() == Messages.Equipment.WEB) {
                            online = 1;
                            // A PC or WEB hit ends the loop, while a mobile hit keeps scanning,
                            // which cannot change the result because online only moves from 5 to
                            // 1.
                            break;
                        } else if (equipmentStatus.getEquipment() == Messages.Equipment.MOBILE_ANDROID || equipmentStatus.getEquipment() == Messages.Equipment.MOBILE_IOS) {
                            online = 1;
                        }
                    }
                }
            }

            // One Android device in BUSY gives online 1, so the method returns true.
            isConnect = online == 5 ? false : true;
        }

        return isConnect;
    }

    /**
     * 是否在wifi情况下
     * @param context
     * @return
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (null != info) {
            // Checks only the network type, not whether it is connected, unlike isWifiConnected.
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }

    public static String getVersionName() {
        String versionName = MTRuntime.getCliVersion();
        // A null client version becomes "", so callers always get a string.
        return versionName==null?"":versionName;
    }

    /**
     * sdk连接状态
     * @return
     */
    public static boolean isSdkConnected(){
        return MTRuntime.isConnected();
    }
    /**
     * 网络状态
     * @return
     */
    public static MTRuntime.Network getNetStatus(){
        return MTRuntime.getNetwork();
    }


    /**
     * 支持最低的sdk版本
     *
     * @return
     */
    public static int getMiniSdkVersion(){
        // Returns a literal; it does not query the device or the build.
        return 14;
    }

    /**
     * 支持最高的sdk版本
     *
     * @return
     */
    public static int getSdkTargetSdkVersion(){
        return 26;
    }

}
