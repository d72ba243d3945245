/*
 * Backs a group-profile screen through data binding. A Group and a list of its members are set
 * from outside, and the getters derive display strings, avatar URLs and visibility flags from
 * them, looking up the signed-in user's own membership record in MTCoreData. searchCount and
 * isActivityFrom record how the screen was reached: a non-empty searchCount makes the group number
 * and profile visible and supplies the member count, and the join-group tag from IntentAction
 * switches the join, delete, add and rename controls. Clicks either send a join request through
 * the MTCmd processor or start a profile activity for a tapped member. Many methods read group
 * without a null check, so setGroup must run before them.
 */
package com.talvino.inner.util.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.BaseObservable;

import com.zennoza.tm.tminner.android.pojo.req.JoinGroupData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.activity.main.contact.FriendDetailActivity;
import com.talvino.inner.activity.main.setting.ProfileActivity;
import com.talvino.inner.constant.IntentAction;

import greendao.gen.Group;
import greendao.gen.GroupUser;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailVm extends BaseObservable implements AbstractModel {

    private final L logger = new L(getClass().getSimpleName());
    private Group group;
    private boolean hasInGroup;
    /**
     * Member count as text; when non-empty it marks the group as reached by search and is shown as
     * the count unless it is "0".
     */
    private String searchCount;
    /**
     * Starts empty rather than null so the equals checks against the join-group tag have a
     * receiver before setIsActivityFrom is called.
     */
    private String isActivityFrom="";

    public boolean isHasInGroup() {
        return hasInGroup;
    }

    public void setHasInGroup(boolean hasInGroup) {
        this.hasInGroup = hasInGroup;
    }

    public List<GroupUser> getList() {
        return list;
    }

    public void setList(List<GroupUser> list) {
        this.list = list;
    }

    /**
     * Its first three entries feed firstUrl, secUrl and thirdUrl, and iconClick indexes into it;
     * setList stores the caller's reference as is.
     */
    private List<GroupUser> list = new ArrayList<>();

    public String getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(String searchCount) {
        this.searchCount = searchCount;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getIsActivityFrom() {
        return isActivityFrom;
    }

    public void setIsActivityFrom(String isActivityFrom) {
        this.isActivityFrom = isActivityFrom;
    }

    /**
     * Fills the head id into the MTConf.PERSONAL_CUSTOM_HEAD format string; with no group or an
     * empty head id it falls back to a bundled asset image.
     */
    public String avatarUrl() {
        if (GeneralUtils.isNotNull(group) && GeneralUtils.isNotNullOrEmpty(group.getHeadId())) {
            return String.format(MTConf.PERSONAL_CUSTOM_HEAD, group.getHeadId());
        }
        return "file:///android_asset/avatar/icon_default_group_head.png";
    }

    /**
     * True when reached by search or when the group's category string equals the PUBLIC enum name;
     * the category branch reads group, so a group is needed whenever searchCount is empty.
     */
    public boolean openGroup() {//是否公开 搜索进来的或公开群可显示群资料和群号
        if (GeneralUtils.isNotNullOrEmpty(searchCount)) {
            return true;
        } else {
            if (Messages.GroupCategory.PUBLIC.name().equals(group.getGroupCategory())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Looks up the member record with the group's user id passed as both owner and member, and
     * returns that record's group nickname; any exception, including one from a null group, yields
     * the empty string.
     */
    public String groupNickName() {//我在群中的昵称
        String nickName = "";
        try {
            GroupUser onUser = MTCoreData.getDefault().findGroupUser(group.getUserId(), group.getGroupId(), group.getUserId());
            if (GeneralUtils.isNotNull(onUser)) {
                nickName = onUser.getGroupNickName();//群昵称优先
            }

        } catch (Exception e) {

        }

        return nickName;
    }

    /**
     * Prefers the remark from the group row re-read from the database, even if that row's remark
     * is null; only when no row is found does it fall back to the in-memory group's non-empty
     * remark. Exceptions are swallowed and give the empty string.
     */
    public String groupRemark() {//群备注名
        String groupRemark = "";
        try {
            Group group2 = MTCoreData.getDefault().findGroupInfoFromDB(group.getUserId(), group.getGroupId());
            if (GeneralUtils.isNotNull(group2)) {
                groupRemark = group2.getGroupRemark();
            } else {
                if (GeneralUtils.isNotNull(group) && GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
                    groupRemark = group.getGroupRemark();
                }
            }

        } catch (Exception e) {

        }
        return groupRemark;
    }

    /**
     * Same database-first lookup and fallback as groupRemark, applied to the signature.
     */
    public String groupSign() {//群签名
        String signature = "";
        try {
            Group group2 = MTCoreData.getDefault().findGroupInfoFromDB(group.getUserId(), group.getGroupId());
            if (GeneralUtils.isNotNull(group2)) {
                signature = group2.getGroupSignature();
            } else {
                if (GeneralUtils.isNotNull(group) && GeneralUtils.isNotNullOrEmpty(group.getGroupSignature())) {
                    signature = group.getGroupSignature();
                }
            }

        } catch (Exception e) {

        }
        return signature;
    }

    /**
     * Uses the same conditions as openGroup and adds a label prefix; the public-group branch also
     * requires a non-null number, and every other case returns the empty string.
     */
    public String groupNo() {//群号
        if (GeneralUtils.isNotNullOrEmpty(searchCount)) {
            return "群号：" + group.getGroupNo();
        } else {
            if (Messages.GroupCategory.PUBLIC.name().equals(group.getGroupCategory())) {
                if (group.getGroupNo() != null) {
                    return "群号：" + group.getGroupNo();
                }
            }
        }
        return "";
    }

    /**
     * The remark wins only when non-empty; otherwise the name is used, and a null name gives the
     * empty string.
     */
    public String getGroupName() {//群名称
        String groupRemark = group.getGroupRemark();//群备注名
        String groupName = group.getGroupName();//群名
        if (GeneralUtils.isNotNullOrEmpty(groupRemark)) {
            return groupRemark;
        } else if (groupName != null) {
            return groupName;
        } else {
            return "";
        }
    }

    /**
     * A search result's count is returned as is unless it is "0", in which case the local member
     * table is counted instead. Example: searchCount "12" gives "12" plus the suffix; searchCount
     * "0" with no local rows posts the notice below and gives "0" plus the suffix.
     */
    public String getGroupUserCount() {
        if (GeneralUtils.isNotNullOrEmpty(searchCount)) {//通过群号搜索进来的，不一定有本地的群的人员列表
            if (!searchCount.equals("0")) {
                return searchCount + "人";
            }
        }
        // The member table is keyed by the signed-in user id, not by the group's own user id.
        List<GroupUser> users = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), group.getGroupId());
        int count = users.size();
        // An empty local list posts a WHAT_QUERY_GROUP_COUNT notice on BizRxBus, but this call
        // still returns zero.
        if (count == 0) {//没有成员列表
            BizMtNotice bizMtNotice = new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_QUERY_GROUP_COUNT));
            BizRxBus.getDefault().post(bizMtNotice);
        }
        return count + "人";
    }


    public boolean isShowAddGroup() {
        if (isActivityFrom.equals(IntentAction.joinGroupTAG)) {//从搜群进来的
            return true;
        }
        return false;
    }

    /**
     * Reads the signed-in user's own membership row for this group; only userType 2 returns true,
     * and a missing row returns false.
     */
    public boolean isShowStopGroup() {
        GroupUser onUser = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), group.getGroupId(), MTCoreData.getDefault().getUserid());
        if (onUser != null) {
            if (onUser.getUserType() == 2) {//群主
                return true;
            }
        }
        return false;
    }


    /**
     * Builds a join request stamped with NTPTime.now() and hands it to the REQ_JOIN_GROUP
     * processor; no result comes back to this method.
     */
    public void joinGroupClick() {
        JoinGroupData data = new JoinGroupData();
        data.setGroupId(group.getGroupId());
        data.setTimestamp(NTPTime.now());
        MTCmd.sendProcessor(MTCmd.REQ_JOIN_GROUP).getProcessor().doRequest(data);
    }

    /**
     * Resolves the avatar through a throwaway GroupListUserVm keyed by the member's friend user
     * id; secUrl and thirdUrl repeat this for indexes 1 and 2. Fewer members or a null entry give
     * the empty string.
     */
    public String firstUrl() {//群成员的头像，第一个人
        if (list.size() > 0) {
            GroupUser u = list.get(0);
            if (GeneralUtils.isNotNull(u)) {
                GroupListUserVm userVm = new GroupListUserVm();
                userVm.setGroupUser(u);
                userVm.setGroupUserId(u.getFriendUserId());//头像
                String uri = userVm.avatarUrl();
                return uri;
            }
        }
        return "";
    }

    public String secUrl() {//群成员的头像，第二个人
        if (list.size() > 1) {
            GroupUser u = list.get(1);
            if (GeneralUtils.isNotNull(u)) {
                GroupListUserVm userVm = new GroupListUserVm();
                userVm.setGroupUser(u);
                userVm.setGroupUserId(u.getFriendUserId());//头像
                String uri = userVm.avatarUrl();
                return uri;
            }
        }
        return "";
    }

    public String thirdUrl() {//群成员的头像，第三个人
        if (list.size() > 2) {
            GroupUser u = list.get(2);
            if (GeneralUtils.isNotNull(u)) {
                GroupListUserVm userVm = new GroupListUserVm();
                userVm.setGroupUser(u);
                userVm.setGroupUserId(u.getFriendUserId());//头像
                String uri = userVm.avatarUrl();
                return uri;
            }
        }
        return "";
    }

    /**
     * position must be a valid index into list, or list.get throws. Tapping oneself opens
     * ProfileActivity with CLEAR_TOP and SINGLE_TOP, which reuses an instance already on the back
     * stack; anyone else opens FriendDetailActivity with the extras built below.
     */
    public void iconClick(Context context, int position) {
        Intent intent = new Intent();
        GroupUser u = list.get(position);
        String friend_user_id = u.getFriendUserId();
        // friend_user_id must be non-null, since equals is called on it.
        if (friend_user_id.equals(MTCoreData.getDefault().getUserid())) {
            intent.setClass(context, ProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("friend_user_id", friend_user_id);
        bundle.putBoolean("from_group", true);
        String userHeadId = u.getUserHeadId();
        String userHeadType = u.getUserHeadType();
        String groupNickName = "";
        // The group nickname is preferred; an empty one falls back to the member's own nickname,
        // which is passed on even if null.
        if (GeneralUtils.isNotNullOrEmpty(u.getGroupNickName()))//群成员昵称
        {
            groupNickName = u.getGroupNickName();
        } else {
            groupNickName = u.getUserNickname();
        }
        // Friendship is checked with the member row's owner id and friend id, and forwarded as
        // is_my_friend.
        boolean isFriend = MTCoreData.getDefault().getIsFriend(u.getUserId(), u.getFriendUserId());
        bundle.putString("group_user_nick_name", groupNickName);
        bundle.putString("group_user_head_id", userHeadId);
        bundle.putString("group_user_head_type", userHeadType);
        bundle.putString("groupid", u.getGroupId());//点击头像的人的groupId已是groupId
        if (isFriend) {
            bundle.putBoolean("is_my_friend", true);
        } else {
            bundle.putBoolean("is_my_friend", false);
        }
        intent.putExtras(bundle);
        intent.setClass(context, FriendDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Hidden on the search entry. Otherwise any membership row whose userType is not 0 allows
     * deletion, so non-zero types other than 2 pass as well; no row means false.
     */
    public boolean isShowDelete() {//删除群成员权限
        if (isActivityFrom.equals(IntentAction.joinGroupTAG)) {//从搜群进来的
            return false;
        }
        GroupUser user = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), group.getGroupId(), MTCoreData.getDefault().getUserid());
        if (user != null) {
            if (user.getUserType() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hidden on the search entry. A group without a dept id lets everyone add members; one with a
     * dept id needs a non-zero userType, as in isShowDelete.
     */
    public boolean isShowAddImage() {//是否显示添加成员按钮
        if (isActivityFrom.equals(IntentAction.joinGroupTAG)) {//从搜群进来的
            return false;
        }
        if (GeneralUtils.isNotNullOrEmpty(group.getDeptId())) {//部门群
            GroupUser user = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), group.getGroupId(), MTCoreData.getDefault().getUserid());
            if (user != null) {
                if (user.getUserType() != 0) {
                    return true;
                }
            }
        } else {
            return true;//所有人可添加成员
        }
        return false;
    }

    /**
     * Returns true on the search entry or when the category string is exactly "DEPT", and false
     * otherwise; getGroupCategory must be non-null on the other path or equals throws.
     */
    public boolean isShowExitGroup() {//是否显示"退出群"(该功能的目的是将自己从群中删除)
        if (isActivityFrom.equals(IntentAction.joinGroupTAG)) {//从搜群进来的
            return true;
        }
        if (group.getGroupCategory().equals("DEPT")) {//部门群无此项功能
            return true;
        }
        return false;
    }

    /**
     * All three must hold: not the search entry, category not "DEPT", and the user's own row
     * having userType 2.
     */
    public boolean isShowUpdateGroupName() {//有修改群名权限
        if (isActivityFrom.equals(IntentAction.joinGroupTAG)) {//从搜群进来的
            return false;
        }
        if (group.getGroupCategory().equals("DEPT")) {//部门群无此项功能
            return false;
        }
        GroupUser user = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), group.getGroupId(), MTCoreData.getDefault().getUserid());
        if (user != null) {
            if (user.getUserType() == 2) {//群主
                return true;
            }
        }
        return false;
    }

    public String getTitle() {
        return "群资料";
    }

}
