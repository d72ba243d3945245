/*
 * Bindable view model for a contact detail page. It combines a Friend record, used for avatar,
 * names, signature, remark and pendant, with a FriendBean, used for department, real name,
 * employee number, duty, email and phone. Most text getters turn missing values into an empty
 * string rather than null. Both objects start as empty instances and are replaced through their
 * setters.
 */
package com.talvino.inner.util.viewmodel;

import android.os.Build;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.bean.friend.FriendBean;
import com.talvino.inner.util.ShowNameUtils;

import greendao.gen.Friend;


public class FriendDetailVM extends BaseObservable implements AbstractModel {

    private final L logger = new L(this.getClass().getSimpleName());

    private Friend friend = new Friend();

    private FriendBean friendBean = new FriendBean();

    @Bindable
    public boolean isFromSearch() {
        return isFromSearch;
    }

    public void setFromSearch(boolean fromSearch) {
        isFromSearch = fromSearch;
    }

    /**
     * Plain flag exposed to binding; it starts false and changes only through setFromSearch.
     */
    private boolean isFromSearch = false;

    public FriendDetailVM(){

    }

    @Bindable
    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Bindable
    public FriendBean getFriendBean() {
        return friendBean;
    }

    public void setFriendBean(FriendBean friendBean) {
        this.friendBean = friendBean;
    }

    /**
     * A CUSTOM head type fills the head URL template. Otherwise the numeric head id picks a
     * bundled asset one higher, so id 0 gives avatar/1.png. A null head type or a non-numeric id
     * is caught and logged, leaving an empty string.
     */
    public String avatarUrl() {
        String url = "";
        try {
            if (friend.getUserHeadType().longValue() == Messages.HeadType.CUSTOM.getNumber()) {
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

    /**
     * A null friend gives a fixed failure text instead of a name.
     */
    public String getNickName() {
        if (friend != null) {
            return ShowNameUtils.showNameWithoutRemark(friend);
        }
        return "获取失败";
    }

    public String getSignature() {
        if (friend != null && friend.getUserSignature() != null) {
            return friend.getUserSignature();
        }
        return "";
    }

    /**
     * Needs a non-null friend; an empty or null remark gives an empty string.
     */
    public String getRemark() {
        if (GeneralUtils.isNotNullOrEmpty(friend.getRemark())) {
            return friend.getRemark();
        }
        return "";
    }

    /**
     * This getter and the other FriendBean getters below need a non-null friendBean.
     */
    public String getDepartName() {
        if (GeneralUtils.isNotNullOrEmpty(friendBean.getDepartmentName())) {
            return friendBean.getDepartmentName();
        }
        return "";
    }

    public String getName() {
        if (GeneralUtils.isNotNullOrEmpty(friendBean.getName())) {
            return friendBean.getName();
        }
        return "";
    }

    public String getNameWithUserAlias(){
        return ShowNameUtils.showNameWithoutRemark(this.friend);
    }

    /**
     * Appends the employee number in brackets when present, so name Wang with number 1024 gives
     * Wang[1024].
     */
    public String getNameWithUserAliasAndNo(){
        if(friendBean!= null && GeneralUtils.isNotNullOrEmpty(friendBean.getEmployeeNo())){
            return this.getNameWithUserAlias() + "[" + friendBean.getEmployeeNo() + "]";
        }
        return getNameWithUserAlias();
    }

    public String getDuty() {
        if (GeneralUtils.isNotNullOrEmpty(friendBean.getDuty())) {
            return friendBean.getDuty();
        }
        return "";
    }

    public String getEmail() {
        if (GeneralUtils.isNotNullOrEmpty(friendBean.getEmail())) {
            return friendBean.getEmail();
        }
        return "";
    }

    public String getTelePhone() {
        if (GeneralUtils.isNotNullOrEmpty(friendBean.getTelephone())) {
            return friendBean.getTelephone();
        }
        return "";
    }

    /**
     * An empty friend user id counts as not a friend, without asking the core store.
     */
    public boolean isFriendRel(){
        String localUid = MTCoreData.getDefault().getUserid();
        String fid = friend.getFriendUserId();
        if(GeneralUtils.isNullOrEmpty(fid)){
            return false;
        }
        return MTCoreData.getDefault().getIsFriend(localUid,fid);
    }

    /**
     * True on Android 4.4 (API 19) and later.
     */
    public boolean isVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private boolean isShowPandent;

    /**
     * True only when the pendant type parses to a non-zero integer. A null friend, an empty type
     * or a parse failure (which is logged) gives false.
     */
    public boolean isShowPandent() {
        try {
            if(friend != null){
                return GeneralUtils.isNullOrEmpty(friend.getPendantType())? false : (Integer.valueOf(friend.getPendantType()) != 0);
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return false;
    }

    public void setShowPandent(boolean showPandent) {
        isShowPandent = showPandent;
    }

    /**
     * Pendant types 1 to 4 map to bundled large pendant images; any other number gives an empty
     * string.
     */
    public String showPandentUrl(){
        String pendantUrl = "";
        if(friend == null){
            return "";
        } else if(GeneralUtils.isNullOrEmpty(friend.getPendantType())){
            return "";
        } else {
            switch (Integer.valueOf(friend.getPendantType())) {
                case 1:
                    pendantUrl = "file:///android_asset/file_chat_img/" + "large_pendant_struggle.png";
                    break;
                case 2:
                    pendantUrl = "file:///android_asset/file_chat_img/" + "large_pendant_take_off.png";
                    break;
                case 3:
                    pendantUrl = "file:///android_asset/file_chat_img/" + "large_pendant_cat.png";
                    break;
                case 4:
                    pendantUrl = "file:///android_asset/file_chat_img/" + "large_pendant_rabbit.png";
                    break;
            }
        }
        return  pendantUrl;
    }
}
