/*
 * Bindable holder for a department group being created: its id, its name and the list of member
 * row models.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

import java.util.List;

public class CreateDeptGroupVm extends BaseObservable implements AbstractModel {




    private String groupid;

    @Bindable
    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * The list is kept and returned by reference with no copy, so edits a caller makes to it show
     * through here. It is null until set.
     */
    private List<CreateDeptFriendInfoVm> createDeptFriendInfoVmList;

    private String groupName;

    @Bindable
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Bindable
    public List<CreateDeptFriendInfoVm> getCreateDeptFriendInfoVmList() {
        return createDeptFriendInfoVmList;
    }

    public void setCreateDeptFriendInfoVmList(List<CreateDeptFriendInfoVm> createDeptFriendInfoVmList) {
        this.createDeptFriendInfoVmList = createDeptFriendInfoVmList;
    }
}
