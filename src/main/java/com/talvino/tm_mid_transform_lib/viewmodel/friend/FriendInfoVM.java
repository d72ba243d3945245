/*
 * Wraps one Friend record, plus a list of per-equipment presence statuses, as a bindable entry.
 * From these it derives display text: a name, online state, signature and company lines, and
 * avatar and pendant asset URLs. Each of the five equipment checks scans the status list for that
 * equipment in an active state. getStatus, signature and companyName combine those checks. When
 * isDevice is set, most of these outputs return fixed values instead of reading the record.
 * Changing status or flags does not notify bindings, so callers follow up with notifyChanged.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.friend;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoVM extends BaseObservable implements AbstractModel {
    private final L logger = new L(getClass().getSimpleName());

    private Friend friend;
    /**
     * One entry per equipment with its presence status. Setters and the list constructor store a
     * copy, not the caller's list.
     */
    private List<Messages.EquipmentStatus> statusList = new ArrayList<>();
    private List<String> existIds = new ArrayList<>();
    private boolean hasExisted = false;
    private boolean isCheck = false;
    /**
     * When true, the entry is a local device row. displayName, getStatus, signature and avatarUrl
     * then return fixed values, and getStatus is always true.
     */
    private boolean isDevice = false;
    private boolean isShowPandent;

    public FriendInfoVM(Friend friend) {
        this.friend = new greendao.gen.Friend();
        this.friend = friend;
    }

    /**
     * Builds a Friend holding only the two ids. Copying statusList means later changes to the
     * caller's list are not seen, and a null list throws here.
     */
    public FriendInfoVM(String userId, String friendId, List<Messages.EquipmentStatus> statusList) {
        friend = new greendao.gen.Friend();
        friend.setFriendUserId(friendId);
        friend.setUserId(userId);
        this.statusList = new ArrayList<>(statusList);

    }

    public boolean isDevice() {
        return isDevice;
    }

    public void setDevice(boolean device) {
        isDevice = device;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }

    public boolean isHasExisted() {
        return hasExisted;
    }

    public void setHasExisted(boolean hasExisted) {
        this.hasExisted = hasExisted;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    /**
     * setStatus, setDevice and setCheck do not notify bindings themselves. Call this afterwards so
     * every bound getter is re-read.
     */
    public void notifyChanged() {
        notifyPropertyChanged(BR._all);
    }

    public void setStatus(List<Messages.EquipmentStatus> status) {
        statusList = new ArrayList<>(status);
    }

    public List<Messages.EquipmentStatus> getStatusList() {
        return statusList;
    }

    /**
     * True when any status entry for PC is ONLINE, BUSY or LEAVE. Any other status counts as
     * offline, and an exception during the scan yields false. The next four methods apply the same
     * rule to other equipment.
     */
    public boolean isPCOnline() {
        try {
            for (Messages.EquipmentStatus status : statusList) {
                if (status.getStatus() == Messages.Status.ONLINE
                        || status.getStatus() == Messages.Status.BUSY
                        || status.getStatus() == Messages.Status.LEAVE) {
                    if (status.getEquipment() == Messages.Equipment.PC) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Same check as isPCOnline, for MOBILE_ANDROID entries.
     */
    public boolean androidOnline() {
        try {
            for (Messages.EquipmentStatus status : statusList) {
                if (status.getStatus() == Messages.Status.ONLINE
                        || status.getStatus() == Messages.Status.BUSY
                        || status.getStatus() == Messages.Status.LEAVE) {
                    if (status.getEquipment() == Messages.Equipment.MOBILE_ANDROID) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Same check as isPCOnline, for WEB entries.
     */
    public boolean isWEBOnline() {
        try {
            for (Messages.EquipmentStatus status : statusList) {
                if (status.getStatus() == Messages.Status.ONLINE
                        || status.getStatus() == Messages.Status.BUSY
                        || status.getStatus() == Messages.Status.LEAVE) {
                    if (status.getEquipment() == Messages.Equipment.WEB) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Same check as isPCOnline, for MAC entries.
     */
    public boolean isMACOnline() {
        try {
            for (Messages.EquipmentStatus status : statusList) {
                if (status.getStatus() == Messages.Status.ONLINE
                        || status.getStatus() == Messages.Status.BUSY
                        || status.getStatus() == Messages.Status.LEAVE) {
                    if (status.getEquipment() == Messages.Equipment.MAC) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Same check as isPCOnline, for MOBILE_IOS entries.
     */
    public boolean iosOnline() {
        try {
            for (Messages.EquipmentStatus status : statusList) {
                if (status.getStatus() == Messages.Status.ONLINE
                        || status.getStatus() == Messages.Status.BUSY
                        || status.getStatus() == Messages.Status.LEAVE) {
                    if (status.getEquipment() == Messages.Equipment.MOBILE_IOS) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Bindable
    public Friend getFriend() {
        return friend;
    }


    /**
     * 优先显示备注名，其次显示别名（与昵称不同时附带昵称），再次显示昵称，最后显示账号名
     */
    public String displayName() {
        try {
            // Device rows skip the record entirely and use a fixed label.
            if(isDevice){
               return "我的电脑";
            }
            if (friend != null) {
                if (GeneralUtils.isNotNullOrEmpty(friend.getRemark())) {
                    return friend.getRemark();
                }
                // With an alias "ab" and a different nickname "cd" the result is "ab(cd)".
                // Otherwise the alias is returned.
                if (GeneralUtils.isNotNullOrEmpty(friend.getUserAlias())) {
                    if (GeneralUtils.isNotNullOrEmpty(friend.getUserNickName()) && !friend.getUserAlias().equals(friend.getUserNickName())) {
                        return friend.getUserAlias() + "(" + friend.getUserNickName() + ")";
                    }
                    return friend.getUserAlias();
                }
                if (greendao.util.GeneralUtils.isNotNullOrEmpty(friend.getUserNickName())) {
                    return friend.getUserNickName();
                } else {
                    return friend.getUserName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        // Reached when friend is null or a getter threw. A single space is returned rather than an
        // empty string.
        return " ";
    }


    /**
     * 根据pc，android，ios，web，mac在线状态判断整体状态
     */
    public boolean getStatus() {
        // Device rows always count as online. Otherwise any one active equipment is enough, and a
        // null friend is offline.
        if(isDevice){
            return true;
        }
        if (friend != null) {
            return isPCOnline() || androidOnline() || iosOnline() || isWEBOnline() || isMACOnline();
        }
        return false;
    }

    /**
     * Prefixes the signature with an online or offline tag, using the same equipment checks as
     * getStatus. An online friend with signature "hi" gives "[在线]hi", and an offline friend
     * without one gives "[离线]". A null friend gives "".
     */
    public String signature() {
        if(isDevice){
             return "无需数据线，手机与电脑轻松互传，支持各类型文件";
        }
        String sign = "";
        if (friend != null) {
            if (!GeneralUtils.isNullOrEmpty(friend.getUserSignature())) {
                sign = friend.getUserSignature();
            }
            if (isPCOnline() || androidOnline() || iosOnline() || isWEBOnline() || isMACOnline()) {
                return "[在线]" + sign;
            } else {
                return "[离线]" + sign;
            }
        }
        return "";
    }

    /**
     * Passes the new record and the held one to ReflectionUtil.copyProperties, keeping the same
     * Friend instance. It then notifies BR._all so every bound getter is re-read.
     */
    public void updateFriendInfo(Friend friendInfo){
        ReflectionUtil.copyProperties(friendInfo,this.friend);
        notifyPropertyChanged(BR._all);
    }

    public String avatarUrl() {
        String url = "";
        if (isDevice) {
            url = "file:///android_asset/avatar/device_PC.png";
            return url;
        }
        try {
            // Custom heads fill the head id into the MTConf.PERSONAL_CUSTOM_HEAD pattern. Other
            // heads use a bundled asset numbered head id plus one, so head id "0" gives
            // ".../avatar/1.png".
            if (friend.getUserHeadType() == Messages.HeadType.CUSTOM.getNumber()) {
                url = String.format(MTConf.PERSONAL_CUSTOM_HEAD, friend.getUserHeadId());
            } else {
                url = "file:///android_asset/avatar/" + (Integer.parseInt(friend.getUserHeadId()) + 1) + ".png";
            }
            logger.info(friend.getUserName() + "\tavatarUrl:" + url);
        } catch (Exception e) {
            logger.error(e);
        }
        return url;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Reads pendantType rather than the field set by setShowPandent. A nonzero number gives true;
     * null, empty or unparseable text gives false, with the parse error logged.
     */
    public boolean isShowPandent() {
        try {
            if (friend != null) {
                if (GeneralUtils.isNullOrEmpty(friend.getPendantType())) {
                    return false;
                }
                return Integer.valueOf(friend.getPendantType()) != 0;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return false;
    }

    public void setShowPandent(boolean showPandent) {
        isShowPandent = showPandent;
    }

    public String showPandentUrl() {
        if (friend == null) {
            return "";
        }
        String pendentUrl = "";
        if (GeneralUtils.isNullOrEmpty(friend.getPendantType())) {
            return pendentUrl;
        }
        // Types 1 to 4 map to bundled pendant images, and any other number leaves "". Unlike
        // isShowPandent, a non-numeric type is not caught here, so its NumberFormatException
        // reaches the caller.
        switch (Integer.valueOf(friend.getPendantType())) {
            case 1:
                pendentUrl = "file:///android_asset/file_chat_img/small_pendant_struggle.png";
                break;
            case 2:
                pendentUrl = "file:///android_asset/file_chat_img/small_pendant_take_off.png";
                break;
            case 3:
                pendentUrl = "file:///android_asset/file_chat_img/small_pendant_cat.png";
                break;
            case 4:
                pendentUrl = "file:///android_asset/file_chat_img/small_pendant_rabbit.png";
                break;
        }
        return pendentUrl;
    }

    /**
     * @描述：获取uid，friend为空时返回空字符串
     */
    public String getFriendUid() {
        if (friend == null) {
            return "";
        }
        return friend.getFriendUserId();
    }

    /**
     * @描述：获取domainUserId，friend为空时返回空字符串
     */
    public String getDomainUserId() {
        if (friend == null) {
            return "";
        }
        return friend.getDomainUserId();
    }

    /**
     * Builds the same tags as signature but with a space after the tag. Company "X" gives "[在线] X"
     * when online; a null friend gives "".
     */
    public String companyName() {
        String sign = "";
        if (friend != null) {
            if (!GeneralUtils.isNullOrEmpty(friend.getCompanyName())) {
                sign = friend.getCompanyName();
            }
            if (isPCOnline() || androidOnline() || iosOnline() || isWEBOnline() || isMACOnline()) {
                return "[在线] " + sign;
            } else {
                return "[离线] " + sign;
            }
        }
        return "";
    }
}
