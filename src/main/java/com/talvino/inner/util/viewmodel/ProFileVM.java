/*
 * Builds profile-screen text from an Account and an optional FriendBean. The bound getters
 * recompute the avatar URL, name, signature and work details on each read. Account-based getters
 * dereference account without a null check, so setAccount must come before binding, while
 * FriendBean-based ones return "" until a bean is set. Pendant visibility and the pendant image
 * both come from the account's pendant type.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.bean.friend.FriendBean;
import com.talvino.inner.constant.FTHttpInterface;

import greendao.gen.Account;

public class ProFileVM extends BaseObservable implements AbstractModel {

    private Account account;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    private String nickName;
    private String signature;
    private String avatarUrl;
    private String position;
    private String nickName2;
    private String department;
    private String extension;
    private String email;
    private Boolean isGoneSign;
    private FriendBean friendBean;

    @Bindable
    public Boolean getGoneSign() {
        // True hides the signature when tmSignature is empty. The value passed to setGoneSign is
        // never read by this getter.
        if (GeneralUtils.isNullOrEmpty(tmSignature())) {
            return true;
        }
        return false;
    }

    public void setGoneSign(Boolean goneSign) {
        isGoneSign = goneSign;
    }

    @Bindable
    public FriendBean getFriendBean() {
        return friendBean;
    }

    public void setFriendBean(FriendBean friendBean) {
        this.friendBean = friendBean;
    }

    @Bindable
    public String getAvatarUrl() {
        avatarUrl = tmAvatarUrl();
        return avatarUrl;
    }

    @Bindable
    public String getNickName() {
        nickName = tmNickname();
        return nickName;
    }

    @Bindable
    public String getSignature() {
        signature = tmSignature();
        return signature;
    }

    @Bindable
    public String getPosition() {
        position = tmPosition();
        return position;
    }

    @Bindable
    public String getNickName2() {
        nickName2 = tmNicknameAndEmployeeNo();
        return nickName2;
    }

    @Bindable
    public String getDepartment() {
        department = tmDepartment();
        return department;
    }

    @Bindable
    public String getExtension() {
        extension = tmExtension();
        return extension;
    }

    @Bindable
    public String getEmail() {
        email = tmEmail();
        return email;
    }

    /**
     * A custom head type formats headId into FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL. Any other
     * type is treated as a system avatar numbered headId+1 ("0" gives avatar/1.png), so headId
     * must then be a decimal integer or parseInt throws.
     */
    private String tmAvatarUrl() {
        String avatarUrl;
        String headId = account.getUserHeadId();
        if (account.getUserHeadType() == Long.valueOf(Messages.HeadType.CUSTOM.getNumber())) {//自定义头像
            avatarUrl = String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, headId);
        } else {//系统头像
            avatarUrl = "file:///android_asset/avatar/" + String.valueOf(Integer.parseInt(headId) + 1) + ".png";
        }
        return avatarUrl;
    }

    /**
     * With an alias, this gives "Alias(Nick)" only when the nickname is non-empty and differs from
     * the alias. Otherwise it returns the alias. Without an alias, it returns the
     * nickname, then the user name, which may be null.
     */
    private String tmNickname() {
        // Example: alias "Li" with nickname "Leo" gives "Li(Leo)", while alias "Leo" with nickname
        // "Leo" gives just "Leo".
        String name = account.getUserAlias();//用户别名
        if (GeneralUtils.isNotNullOrEmpty(name)) {
            return (GeneralUtils.isNotNullOrEmpty(account.getUserNickName()) && !account.getUserAlias().equals(account.getUserNickName()) ? account.getUserAlias() + "(" + account.getUserNickName() + ")" : account.getUserAlias());
        } else {
            name = account.getUserNickName();//用户昵称
        }
        if (GeneralUtils.isNotNullOrEmpty(name)) {
            return name;
        } else {
            name = account.getUserName();//用户名
        }
        return name;
    }

    /**
     * Goes through getNickName, which also refreshes the nickName field. An employee number is
     * appended in brackets: "Li(Leo)" with "A102" gives "Li(Leo)[A102]".
     */
    private String tmNicknameAndEmployeeNo() {
        String nickname = getNickName();
        return (friendBean != null && GeneralUtils.isNotNullOrEmpty(friendBean.getEmployeeNo()) ? nickname + "[" + friendBean.getEmployeeNo() + "]" : nickname);
    }


    private String tmSignature() {
        return GeneralUtils.isNotNullOrEmpty(account.getUserSignature()) ? account.getUserSignature() : "";
    }

    private String tmPosition() {
        // With a FriendBean set, its value is returned as is, with no empty-string fallback; the
        // same holds for the three methods below.
        return friendBean != null ? friendBean.getDuty() : "";
    }

    private String tmDepartment() {
        return friendBean != null ? friendBean.getDepartmentName() : "";
    }

    private String tmExtension() {
        return friendBean != null ? friendBean.getTelephone() : "";
    }

    private String tmEmail() {
        return friendBean != null ? friendBean.getEmail() : "";
    }

    private boolean isShowPandent;

    /**
     * Any non-zero numeric pendant type shows the pendant. A missing account, an empty type, zero
     * or an unparsable value gives false, and the field set by setShowPandent is not consulted.
     */
    public boolean isShowPandent() {
        try {
            if (account != null) {
                if (GeneralUtils.isNullOrEmpty(account.getPendantType())) {
                    return false;
                } else {
                    if (Integer.valueOf(account.getPendantType()) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void setShowPandent(boolean showPandent) {
        isShowPandent = showPandent;
    }

    /**
     * Pendant types 1 to 4 map to bundled large pendant images, and other numbers give "". There
     * is no catch here, so a non-numeric type throws NumberFormatException, a case that
     * isShowPandent reports as false.
     */
    public String showAccountPandentUrl() {
        if (account == null) {
            return "";
        }
        if (GeneralUtils.isNullOrEmpty(account.getPendantType())) {
            return "";
        }
        int pendantType = Integer.valueOf(account.getPendantType());
        String pendantUrl = "";
        switch (pendantType) {
            case 1:
                //奋斗挂件
                pendantUrl = "file:///android_asset/file_chat_img/large_pendant_struggle.png";
                break;
            case 2:
                //起飞挂件
                pendantUrl = "file:///android_asset/file_chat_img/large_pendant_take_off.png";
                break;
            case 3:
                //猫来钱挂件
                pendantUrl = "file:///android_asset/file_chat_img/large_pendant_cat.png";
                break;
            case 4:
                //兔子挂件
                pendantUrl = "file:///android_asset/file_chat_img/large_pendant_rabbit.png";
                break;
            default:
                break;
        }
        return pendantUrl;
    }
}
