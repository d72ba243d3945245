/*
 * Supplies the name, avatar and status of one schedule participant to a bound list item. It
 * resolves the participant's user id against the signed-in account first, then against the cached
 * friend list in MTCoreData. A null participant yields empty strings and a false status. When the
 * participant is neither the current user nor a cached friend, disPlayName sends a user-info
 * request for that id and returns an empty name for this read.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.util.ShowNameUtils;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.ScheduleUserInfo;

public class SelectUserVM extends BaseObservable implements AbstractModel {

    /**
     * 用户是不是创建者
     */
    private boolean isCreator = false;

    public boolean isCreator() {
        return isCreator;
    }

    public void setCreator(boolean creator) {
        isCreator = creator;
    }

    private ScheduleUserInfo scheduleUserInfo;

    @Bindable
    public ScheduleUserInfo getScheduleUserInfo() {
        return scheduleUserInfo;
    }

    public void setScheduleUserInfo(ScheduleUserInfo scheduleUserInfo) {
        this.scheduleUserInfo = scheduleUserInfo;
    }

    /**
     * Lookup order is the own account, then the cached friend shown with its remark, then a
     * user-info request.
     */
    public String disPlayName() {
        if (GeneralUtils.isNull(scheduleUserInfo)) {
            return "";
        } else {
            if (scheduleUserInfo.getFromUserid().equals(MTCoreData.getDefault().getUserid())) {
                return ShowNameUtils.showAccountName(MTCoreData.getDefault().findAccount(MTCoreData.getDefault().getUserid()));
            } else {
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), scheduleUserInfo.getFromUserid());
                if (GeneralUtils.isNotNull(friend)) {
                    return ShowNameUtils.showNameWithRemark(friend);
                } else {
                    // Requests info for the unknown user and returns an empty name for this call.
                    MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(scheduleUserInfo.getFromUserid());
                    return "";
                }
            }
        }
    }

    public String avatarUrl() {
        if (GeneralUtils.isNull(scheduleUserInfo))
            return "";
        else {
            if (scheduleUserInfo.getFromUserid().equals(MTCoreData.getDefault().getUserid())) {
                Account account = MTCoreData.getDefault().findAccount(MTCoreData.getDefault().getUserid());
                // System heads map to bundled images numbered one above the head id, so head id 0
                // gives avatar/1.png. Custom heads format the head id into the
                // PERSONAL_CUSTOM_HEAD_ALL URL pattern.
                if (account.getUserHeadType() == Messages.HeadType.SYSTEM.getNumber())
                    return "file:///android_asset/avatar/" + (Integer.parseInt(account.getUserHeadId()) + 1) + ".png";
                else
                    return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, account.getUserHeadId());
            } else {
                // Unlike disPlayName, no request is sent for an unknown participant here; the
                // avatar is simply empty.
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), scheduleUserInfo.getFromUserid());
                if (GeneralUtils.isNotNull(friend)) {
                    if (friend.getUserHeadType() == Messages.HeadType.SYSTEM.getNumber())
                        return "file:///android_asset/avatar/" + (Integer.parseInt(friend.getUserHeadId()) + 1) + ".png";
                    else
                        return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, friend.getUserHeadId());
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * A null participant counts as false; otherwise the participant's status flag is passed
     * through.
     */
    public boolean getStatus() {
        if (GeneralUtils.isNull(scheduleUserInfo)) {
            return false;
        } else {
            if (scheduleUserInfo.getStatus())
                return true;
            else
                return false;
        }
    }
}
