/*
 * String tags passed between activities to mark which screen flow or group operation an intent
 * belongs to.
 */
package com.talvino.inner.constant;

/**
 * Description:activit之间通信的action标签
 */
public class IntentAction {

    public static final String CAMERA_ACTION = "com.talvino.inner.camera_action";
    /**
     * Apart from CAMERA_ACTION these fields are not final, so an assignment anywhere changes the
     * tag for every later reader.
     */
    public static String inviteGroupUsetTAG = "invitegroupuser";    //群组成员邀请(多选)TAG
    public static String groupManagerTAG = "createordeletegroupuser";    //群组成员(创建或删除)TAG
    public static String deleteGroupUserTAG = "deletegroupuser";    //群组成员删除TAG
    public static String queryPubGroup = "querypubgroupusers";    //群组成员查询TAG
    public static String atTAG = "atGroupUser";    //艾特群组用户TAG
    public static String contactCreateGroupTAG = "contactCreateGroup";    //群请求ContactPickerActivity TAG
    public static String toGroupTAG = "toGroupId";    //群组id数据传入TAG
    public static String joinGroupTAG = "searchinfo";    //群请求ContactPickerActivity TAG
    public static String createGroupTAG = "createGroup";    //返回消息列表TAG
    public static String searchFriendTAG = "searchFriend";    //ContactPickerActivity Search界面传递TAG

}
