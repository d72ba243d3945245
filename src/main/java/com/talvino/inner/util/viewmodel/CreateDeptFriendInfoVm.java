/*
 * Plain bindable holder for one selectable contact when building a department group. It keeps
 * names, an avatar URL, a user id and two flags that start false.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

public class CreateDeptFriendInfoVm extends BaseObservable implements AbstractModel {
    /**
     * The display name is the key that the pinyin comparator in this package sorts on.
     */
    private String displayname;
    private String userNickName;
    private String avatorUrl;
    private String userId;
    private boolean hasExisted = false;
    private boolean isCheck = false;


    /**
     * None of the setters raises a change notification, so these calls alone do not tell a bound
     * view about a new value.
     */
    public  void  setCheck(boolean check){
        isCheck = check;
    }

    public boolean isHasExisted() {
        return hasExisted;
    }

    public void setHasExisted(boolean hasExisted) {
        this.hasExisted = hasExisted;
    }

    public boolean isCheck() {
        return isCheck;
    }


    @Bindable
    public String getAvatorUrl() {
        return avatorUrl;
    }

    public void setAvatorUrl(String avatorUrl) {
        this.avatorUrl = avatorUrl;
    }

    @Bindable
    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    @Bindable
    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserId() {
        return userId;
    }

    @Bindable
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
