/*
 * Event payload that pairs an int type code with one of four list view-models: friend groups,
 * conversations, official accounts or group divides. Each constructor sets the type and exactly
 * one list and leaves the other three null, so a receiver should read only the getter that matches
 * the type. TMidBizNotice builds these with MidHandlerMsg codes and posts them on BizRxBus. The
 * setters let a sender attach more lists or change the type after construction.
 */
package com.talvino.tm_mid_transform_lib.RxBusBiu;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.AllGroupDividesVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.AllOfficialInfosVm;

public class MidDataModel implements AbstractModel {
    private int type;
    private AllFriendGroupsVM allFriendGroupsVM;//好友列表
    private AllConversationVm allConversationVm;//会话列表
    private AllOfficialInfosVm allOfficialInfosVm;//公众号列表

    private AllGroupDividesVM allGroupDividesVM;

    public AllGroupDividesVM getAllGroupDividesVM() {
        return allGroupDividesVM;
    }

    public void setAllGroupDividesVM(AllGroupDividesVM allGroupDividesVM) {
        this.allGroupDividesVM = allGroupDividesVM;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The four constructors differ only in the static type of the second parameter, so passing a
     * bare null there is ambiguous and does not compile without a cast.
     */
    public MidDataModel(int type, AllFriendGroupsVM allFriendGroupsVM) {
        this.type = type;
        this.allFriendGroupsVM = allFriendGroupsVM;
    }

    public AllFriendGroupsVM getAllFriendGroupsVM() {
        return allFriendGroupsVM;
    }

    public void setAllFriendGroupsVM(AllFriendGroupsVM allFriendGroupsVM) {
        this.allFriendGroupsVM = allFriendGroupsVM;
    }

    public MidDataModel(int type, AllConversationVm allConversationVm) {
        this.type = type;
        this.allConversationVm = allConversationVm;
    }

    public AllConversationVm getAllConversationVm() {
        return allConversationVm;
    }

    public void setAllConversationVm(AllConversationVm allConversationVm) {
        this.allConversationVm = allConversationVm;
    }

    public AllOfficialInfosVm getAllOfficialInfosVm() {
        return allOfficialInfosVm;
    }

    public void setAllOfficialInfosVm(AllOfficialInfosVm allOfficialInfosVm) {
        this.allOfficialInfosVm = allOfficialInfosVm;
    }

    public MidDataModel(int type, AllGroupDividesVM allGroupDividesVM) {
        this.type = type;
        this.allGroupDividesVM = allGroupDividesVM;
    }

    /**
     * Used for official-account events, and the only constructor that fills allOfficialInfosVm.
     */
    public MidDataModel(int type, AllOfficialInfosVm allOfficialInfosVm) {
        this.type = type;
        this.allOfficialInfosVm = allOfficialInfosVm;
    }
}
