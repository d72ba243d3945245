/*
 * Builds an in-memory search index over the current user's own device, friends, groups, group
 * members and official accounts, then answers keyword queries against it. The constructor fills
 * one list per source, and each entry passes through processorSearchCondition, which stores three
 * maps keyed by matched field: initials variants, full pinyin and raw text. getFilter strips
 * spaces, lowercases the query and runs getFilterAll on each list in a fixed order. getFilterAll
 * tries exact pinyin, exact initials, pinyin substring and raw-text substring in turn, and keeps
 * at most one result per entry. The index reflects the data read at construction until an init
 * method is called again.
 */
package com.talvino.inner.util;

import com.alibaba.fastjson.JSON;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.Unicode2Pinyin;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.bean.chating.AllStaffSearchResultInfo;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupUser;
import greendao.gen.OfficialAccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1 关键字搜索：
 * (1)判断类型和维度：
 * 所有的
 * 全拼维度： 用户名，用户昵称，用户备注，设备名字，群组，搜索到的群组用户名字
 * 全拼维度： 用户别名，搜索到的群组用户昵称
 * 首字母维度： 用户名，用户昵称，用户备注，设备名字，群组，搜索到的群组用户名字
 * 首字母维度： 用户别名 搜索到的群组用户昵称
 * 汉字维度： 用户名，用户昵称，用户备注，设备名字，群组，搜索到的群组用户名字
 * 汉字维度： 用户别名， 搜索到的群组用户昵称
 */
public class AllStaffSearchUtil {
    /**
     * One cached result list per source; getFilter concatenates matches in the order device,
     * friend, group, group member, official account.
     */
    private List<AllStaffSearchResultInfo> deviceList = new ArrayList<>();
    private List<AllStaffSearchResultInfo> friendList = new ArrayList<>();
    private List<AllStaffSearchResultInfo> groupList = new ArrayList<>();
    private List<AllStaffSearchResultInfo> groupUserList = new ArrayList<>();
    private List<AllStaffSearchResultInfo> officialList = new ArrayList<>();

    private Map<String, Group> groupMap = new HashMap<>();

    /**
     * Every init method clears its own list first, so each can be re-run later to refresh one
     * source without duplicating entries.
     */
    public AllStaffSearchUtil() {
        initMyDevice();

        initFriend();

        initGroup();

        initGroupUser();

        initOfficail();
    }

    //初始化个人设备
    public void initMyDevice() {
        deviceList.clear();

        // The device entry is built from a Friend holding only the current user id, wrapped in a
        // FriendInfoVM flagged as a device, so avatarUrl and displayName come from that view
        // model.
        Friend friend = new Friend();
        friend.setFriendUserId(MTCoreData.getDefault().getUserid());

        FriendInfoVM friendInfoVM = new FriendInfoVM(friend);
        friendInfoVM.setDevice(true);

        AllStaffSearchResultInfo info = new AllStaffSearchResultInfo();
        info.setId(MTCoreData.getDefault().getUserid());
        info.setType(4);
        info.setIconUr(friendInfoVM.avatarUrl());
        info.setName(friendInfoVM.displayName());

        // Only the name is set here, so the device entry is searchable by its display name alone.
        processorSearchCondition(info);

        deviceList.add(info);
    }

    //初始化联系人的数据
    public void initFriend() {
        friendList.clear();
        List<Friend> list = MTCoreData.getDefault().getAllFriendAndConversations();
        for (Friend friend : list) {
            // Skips the current user and any friend without a nickname, so such contacts never
            // appear in results.
            if (friend.getFriendUserId().equals(MTCoreData.getDefault().getUserid()) || GeneralUtils.isNullOrEmpty(friend.getUserNickName()))
                continue;

            AllStaffSearchResultInfo info = new AllStaffSearchResultInfo();
            info.setId(friend.getFriendUserId());
            info.setType(0);
            info.setDepartInfo(friend.getDepartInfo());
            info.setRemake(friend.getRemark());
            info.setUserAlias(friend.getUserAlias());
            info.setNickName(friend.getUserNickName());
            info.setName(friend.getUserName());

            // Falls back to the first bundled avatar when the head id is empty or the head type is
            // missing.
            if (GeneralUtils.isNullOrEmpty(friend.getUserHeadId()) || friend.getUserHeadType() == null || GeneralUtils.isNullOrEmpty(friend.getUserHeadType().toString())) {
                info.setIconUr("file:///android_asset/avatar/1.png");
            } else {
                // A custom head type yields a remote URL built from the head id. Any other type
                // treats the head id as a zero-based number into the bundled avatars, so head id
                // "4" gives avatar/5.png.
                if (friend.getUserHeadType().longValue() == Long.valueOf(Messages.HeadType.CUSTOM.getNumber()).longValue()) {
                    info.setIconUr(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, friend.getUserHeadId()));
                } else {
                    info.setIconUr("file:///android_asset/avatar/" + (Integer.parseInt(friend.getUserHeadId()) + 1) + ".png");
                }
            }
            processorSearchCondition(info);
            friendList.add(info);
        }
    }

    //获取群聊
    private void initGroup() {
        groupList.clear();
        // Group name and remark are both indexed; the group name is indexed only because this
        // entry's type is 1, as checked in processorSearchCondition.
        List<Group> list = MTCoreData.getDefault().findAllGroupEnable(MTCoreData.getDefault().getUserid());
        for (Group group : list) {
            AllStaffSearchResultInfo info = new AllStaffSearchResultInfo();
            info.setId(group.getGroupId());
            info.setType(1);
            info.setGroupName(group.getGroupName());
            info.setRemake(group.getGroupRemark());

            if (GeneralUtils.isNotNull(group)) {
                if (GeneralUtils.isNotNullOrEmpty(group.getHeadId())) {
                    info.setIconUr(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, group.getHeadId()));
                } else {
                    info.setIconUr("file:///android_asset/avatar/icon_default_group_head.png");
                }
            } else {
                info.setIconUr("file:///android_asset/avatar/icon_default_group_head.png");
            }

            processorSearchCondition(info);
            groupList.add(info);
        }
    }

    //群聊中的人员
    private void initGroupUser() {
        groupUserList.clear();
        List<GroupUser> list = MTCoreData.getDefault().getGroupUserEnable();
        for (GroupUser groupUser : list) {
            // Skips null members and the current user; entries are not merged, so the same person
            // appears once per group row returned.
            if (groupUser == null || groupUser.getFriendUserId().equals(MTCoreData.getDefault().getUserid()))
                continue;

            AllStaffSearchResultInfo info = new AllStaffSearchResultInfo();
            // The entry id is the group id, not the member's user id, so a hit on a member
            // identifies the group.
            info.setId(groupUser.getGroupId());
            info.setType(11);

            // deptId must hold a JSON array of at least three strings: index 0 becomes the remark,
            // index 1 the group name and index 2 the group head id.
            List<String> keyList = JSON.parseArray(groupUser.getDeptId(), String.class);
            info.setRemake(keyList.get(0));
            info.setGroupName(keyList.get(1));

            // An empty head id at index 2 falls back to the default group icon.
            if (GeneralUtils.isNotNullOrEmpty(keyList.get(2))) {
                info.setIconUr(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, keyList.get(2)));
            } else {
                info.setIconUr("file:///android_asset/avatar/icon_default_group_head.png");
            }

            // Member entries are searchable by name, nickname, alias, group nickname and the
            // remark from deptId. The group name from index 1 is stored but not indexed, because
            // this type is not 1.
            info.setName(groupUser.getUserName());
            info.setNickName(groupUser.getUserNickname());
            info.setUserAlias(groupUser.getUserAlias());
            info.setGroupNickName(groupUser.getGroupNickName());
            processorSearchCondition(info);
            groupUserList.add(info);
        }
    }

    //初始化公众号数据
    private void initOfficail() {
        officialList.clear();
        List<OfficialAccountInfo> list = MTCoreData.getDefault().findOfficialAccouts(MTCoreData.getDefault().getUserid());
        for (OfficialAccountInfo officialAccountInfo : list) {
            AllStaffSearchResultInfo info = new AllStaffSearchResultInfo();
            info.setId(officialAccountInfo.getOfficialAccountId());
            info.setType(3);
            // Official accounts are indexed by their nickname only, stored as the entry name.
            info.setName(officialAccountInfo.getNickName());
            processorSearchCondition(info);
            officialList.add(info);
        }
    }

    //处理检索条件：首字母、全拼、汉字三个维度
    private void processorSearchCondition(final AllStaffSearchResultInfo info) {
        // dimensionality1 holds initials variants, dimensionality2 full pinyin and dimensionality3
        // the raw text. Each maps a MATCH_ field constant to its strings, and a field that is null
        // or empty gets no key at all.
        Map<Integer, List<String>> dimensionality1 = new HashMap<>();
        Map<Integer, List<String>> dimensionality2 = new HashMap<>();
        Map<Integer, List<String>> dimensionality3 = new HashMap<>();

        if (GeneralUtils.isNotNullOrEmpty(info.getName())) {
            // The initials string from getFristLetter is expanded by firstLetterList into prefixes
            // and suffixes, so partial initials can still match exactly.
            dimensionality1.put(AllStaffSearchResultInfo.MATCH_NAME, new ArrayList<String>() {
                {
                    addAll(firstLetterList(getFristLetter(info.getName())));
                }
            });
            dimensionality2.put(AllStaffSearchResultInfo.MATCH_NAME, new ArrayList<String>() {
                {
                    add(Unicode2Pinyin.getPinyins(info.getName()));
                }
            });
            dimensionality3.put(AllStaffSearchResultInfo.MATCH_NAME, new ArrayList<String>() {
                {
                    add(info.getName());
                }
            });
        }

        if (GeneralUtils.isNotNullOrEmpty(info.getNickName())) {
            dimensionality1.put(AllStaffSearchResultInfo.MATCH_USER_NICKNAME, new ArrayList<String>() {
                {
                    addAll(firstLetterList(getFristLetter(info.getNickName())));
                }
            });
            dimensionality2.put(AllStaffSearchResultInfo.MATCH_USER_NICKNAME, new ArrayList<String>() {
                {
                    add(Unicode2Pinyin.getPinyins(info.getNickName()));
                }
            });
            dimensionality3.put(AllStaffSearchResultInfo.MATCH_USER_NICKNAME, new ArrayList<String>() {
                {
                    add(info.getNickName());
                }
            });
        }


        if (GeneralUtils.isNotNullOrEmpty(info.getUserAlias())) {
            dimensionality1.put(AllStaffSearchResultInfo.MATCH_USER_ALIAS, new ArrayList<String>() {
                {
                    addAll(firstLetterList(getFristLetter(info.getUserAlias())));
                }
            });
            dimensionality2.put(AllStaffSearchResultInfo.MATCH_USER_ALIAS, new ArrayList<String>() {
                {
                    add(Unicode2Pinyin.getPinyins(info.getUserAlias()));
                }
            });
            dimensionality3.put(AllStaffSearchResultInfo.MATCH_USER_ALIAS, new ArrayList<String>() {
                {
                    add(info.getUserAlias());
                }
            });
        }

        if (GeneralUtils.isNotNullOrEmpty(info.getRemake())) {
            dimensionality1.put(AllStaffSearchResultInfo.MATCH_REMAKE, new ArrayList<String>() {
                {
                    addAll(firstLetterList(getFristLetter(info.getRemake())));
                }
            });
            dimensionality2.put(AllStaffSearchResultInfo.MATCH_REMAKE, new ArrayList<String>() {
                {
                    add(Unicode2Pinyin.getPinyins(info.getRemake()));
                }
            });
            dimensionality3.put(AllStaffSearchResultInfo.MATCH_REMAKE, new ArrayList<String>() {
                {
                    add(info.getRemake());
                }
            });
        }

        if (GeneralUtils.isNotNullOrEmpty(info.getGroupNickName())) {
            dimensionality1.put(AllStaffSearchResultInfo.MATCH_GROUP_NICK_NAME, new ArrayList<String>() {
                {
                    addAll(firstLetterList(getFristLetter(info.getGroupNickName())));
                }
            });
            dimensionality2.put(AllStaffSearchResultInfo.MATCH_GROUP_NICK_NAME, new ArrayList<String>() {
                {
                    add(Unicode2Pinyin.getPinyins(info.getGroupNickName()));
                }
            });
            dimensionality3.put(AllStaffSearchResultInfo.MATCH_GROUP_NICK_NAME, new ArrayList<String>() {
                {
                    add(info.getGroupNickName());
                }
            });
        }

        // The group name is indexed only for type 1, so other entries that carry a group name
        // cannot be found by it.
        if (info.getType() == 1 && GeneralUtils.isNotNullOrEmpty(info.getGroupName())) {
            dimensionality1.put(AllStaffSearchResultInfo.MATCH_GROUP_NAME, new ArrayList<String>() {
                {
                    addAll(firstLetterList(getFristLetter(info.getGroupName())));
                }
            });
            dimensionality2.put(AllStaffSearchResultInfo.MATCH_GROUP_NAME, new ArrayList<String>() {
                {
                    add(Unicode2Pinyin.getPinyins(info.getGroupName()));
                }
            });
            dimensionality3.put(AllStaffSearchResultInfo.MATCH_GROUP_NAME, new ArrayList<String>() {
                {
                    add(info.getGroupName());
                }
            });
        }

        // The three maps replace whatever the entry held before, so calling this again rebuilds
        // the entry's index from its current fields.
        info.setInitials(dimensionality1);
        info.setQuanpin(dimensionality2);
        info.setChinese(dimensionality3);
    }

    public List<AllStaffSearchResultInfo> getFilter(final String s) {
        List<AllStaffSearchResultInfo> list = new ArrayList<>();

        // A null or empty query returns an empty list without scanning.
        if (GeneralUtils.isNullOrEmpty(s)) {
            return list;
        }

        // All whitespace is removed and the query lowercased, so "Zhang San" is searched as
        // "zhangsan".
        String ss = s.replaceAll("\\s*", "").toLowerCase();
        list.addAll(getFilterAll(ss, deviceList));
        list.addAll(getFilterAll(ss, friendList));
        list.addAll(getFilterAll(ss, groupList));
        list.addAll(getFilterAll(ss, groupUserList));
        list.addAll(getFilterAll(ss, officialList));
        return list;
    }

    /**
     * Each entry is tested in four passes and stops at the first hit: exact full pinyin, exact
     * initials variant, pinyin containing the query ignoring case, then raw text containing the
     * query. A hit records the matched field key as the entry's dimensionality and adds the result
     * of clone(), so each entry yields at most one result.
     */
    private List<AllStaffSearchResultInfo> getFilterAll(String s, List<AllStaffSearchResultInfo> listInfo) {
        List<AllStaffSearchResultInfo> list = new ArrayList<>();

        for (AllStaffSearchResultInfo info : listInfo) {
            info.setShowCutLine(false);
            Map<Integer, List<String>> quanpin = info.getQuanpin();

            boolean isBreak = false;
            // Fields are visited in HashMap order, so when several fields match in the same pass,
            // which key is reported is not set by any field priority.
            for (Map.Entry<Integer, List<String>> quanpinEntry : quanpin.entrySet()) {
                if (isBreak) {
                    break;
                }

                Integer key = quanpinEntry.getKey();
                for (String ss : quanpinEntry.getValue()) {
                    if (GeneralUtils.isNullOrEmpty(ss)) {
                        continue;
                    }

                    // Exact pinyin equality is tried before any initials or substring check, so a
                    // complete spelling is recorded ahead of partial matches.
                    if (ss.equals(s)) {
                        info.setDimensionality(key);
                        AllStaffSearchResultInfo temeInfo = info.clone();
                        list.add(temeInfo);
                        isBreak = true;
                        break;
                    }
                }
            }
            if (isBreak) {
                continue;
            }

            Map<Integer, List<String>> initials = info.getInitials();
            for (Map.Entry<Integer, List<String>> quanpinEntry : initials.entrySet()) {
                if (isBreak) {
                    break;
                }

                Integer key = quanpinEntry.getKey();
                for (String ss : quanpinEntry.getValue()) {
                    if (GeneralUtils.isNullOrEmpty(ss)) {
                        continue;
                    }

                    // Example: a name whose initials string is "zsf" has variants z, zs, sf and
                    // zsf, so the query "zs" matches here, while "f" alone does not and can only
                    // match in a later pass.
                    if (ss.equals(s)) {
                        info.setDimensionality(key);
                        AllStaffSearchResultInfo temeInfo = info.clone();
                        list.add(temeInfo);
                        isBreak = true;
                        break;
                    }
                }
            }
            if (isBreak) {
                continue;
            }

            // The third pass rescans the full pinyin with substring matching, so a fragment such
            // as one syllable of a name is found once the exact checks fail.
            for (Map.Entry<Integer, List<String>> quanpinEntry : quanpin.entrySet()) {
                if (isBreak) {
                    break;
                }

                Integer key = quanpinEntry.getKey();
                for (String ss : quanpinEntry.getValue()) {
                    if (GeneralUtils.isNullOrEmpty(ss)) {
                        continue;
                    }

                    if (ss.toLowerCase().contains(s.toLowerCase())) {
                        info.setDimensionality(key);
                        AllStaffSearchResultInfo temeInfo = info.clone();
                        list.add(temeInfo);
                        isBreak = true;
                        break;
                    }
                }
            }
            if (isBreak) {
                continue;
            }

            // The raw-text pass uses contains against the already lowercased query, which lets
            // Chinese characters typed directly match the stored text.
            Map<Integer, List<String>> chinese = info.getChinese();
            for (Map.Entry<Integer, List<String>> quanpinEntry : chinese.entrySet()) {
                if (isBreak)
                    break;
                Integer key = quanpinEntry.getKey();
                for (String ss : quanpinEntry.getValue()) {
                    if (GeneralUtils.isNullOrEmpty(ss)) {
                        continue;
                    }
                    if (ss.contains(s)) {
                        info.setDimensionality(key);
                        AllStaffSearchResultInfo temeInfo = info.clone();
                        list.add(temeInfo);
                        isBreak = true;
                        break;
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns prefixes from length 1 up to length minus 1, then suffixes starting at index 1 but
     * excluding the single last character, then the whole string. For "abcd" this gives a, ab,
     * abc, bcd, cd, abcd. For an empty string it gives only "", which getFilterAll skips.
     */
    public List<String> firstLetterList(String str) {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < str.length(); i++) {
            if (i == 0) {
                continue;
            }
            list.add(str.substring(0, i));
        }

        for (int i = 1; i < str.length(); i++) {
            if (i == str.length() - 1) {
                continue;
            }
            list.add(str.substring(i, str.length()));
        }

        list.add(str);
        return list;
    }

    //汉字首字母
    public String getFristLetter(String chinese) {
        // Keeps the first letter of the pinyin of each Chinese character and drops all other
        // characters. Text without Chinese characters therefore yields an empty string, and only
        // the full pinyin and raw-text passes can match it.
        StringBuilder pinyin = new StringBuilder();
        if (GeneralUtils.isNotNullOrEmpty(chinese)) {
            for (int i = 0; i < chinese.length(); i++) {
                if (Unicode2Pinyin.isChinese(chinese.charAt(i))) {
                    pinyin.append(Unicode2Pinyin.getPinyins(String.valueOf(chinese.charAt(i))).substring(0, 1));
                }
            }
        }
        return pinyin.toString();
    }
}
