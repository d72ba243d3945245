/*
 * Builds in-memory search indexes from the local data store: the signed-in user's own device,
 * friends, groups, group members and official accounts. It then ranks them against a typed
 * keyword. Each init method turns store records into SearchResultInfo entries that carry a display
 * name, icon URL, type code and three key lists: full pinyin strings, initial-letter fragments and
 * raw text. The constructors choose which lists to fill, and the filter methods later run
 * getFilteAll over those cached lists, so an init must run before its matching filter. Most init
 * methods clear and refill a shared field and return that same list object.
 */
package com.talvino.inner.util;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.Unicode2Pinyin;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.bean.chating.SearchResultComparator;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.util.viewmodel.LocalSearchInfoVm;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Account;
import greendao.gen.Conversation;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupUser;
import greendao.gen.OfficialAccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchUtil {

    /**
     * Friend entries of type 0, filled by initFriends or initFriendsAndDeptUsers.
     * getAllFriendsAndGroupUser and getGroupFilterFriends read it, so it must be filled before
     * either runs.
     */
    private List<SearchResultInfo> friendList = new ArrayList<>();
    /**
     * Shared by several builders. initGroupsUsers appends to it without clearing, while initUsers,
     * initDeptGroupUsers, initAllDeptGroupUsers and initAddAdminData clear and refill it.
     * Whichever ran last decides what getAllStaffFilter, getFilterGroupUserList, getAddAdminFilter
     * and initGroupUserVm see.
     */
    private List<SearchResultInfo> groupUserList = new ArrayList<>();
    private List<SearchResultInfo> groupList = new ArrayList<>();
    private List<SearchResultInfo> officialList = new ArrayList<>();
    /**
     * Orders the entries within each ranking tier of getFilteAll and getGroupUserFileter, and
     * within each position bucket in getMapToList.
     */
    private SearchResultComparator searchResultComparator = new SearchResultComparator();
    /**
     * Holds the single type-4 entry for the user's own device, built by initMyDevice.
     */
    private List<SearchResultInfo> deviceList = new ArrayList<>();

    /**
     * Friends who are not members of the group passed to getAllFriendsAndGroupUser. It is filled
     * only there, by appending, and is never cleared.
     */
    private List<SearchResultInfo> friendButGroupById = new ArrayList<>();
    /**
     * Members of that group other than the current user, as built by getGroupUserById.
     * getGroupFilterFriends disables friends found here, and the list stays empty until
     * getAllFriendsAndGroupUser runs.
     */
    private List<SearchResultInfo> groupUserByid = new ArrayList<>();
    /**
     * Group whose members initUsers, initDeptGroupUsers and initAddAdminData load. Only the
     * single-string and two-string constructors set it.
     */
    private String groupId;
    /**
     * Cache of Group records by group id for initGroupsUsers, so each found group is fetched once
     * per instance. Ids the store cannot resolve are not cached and are looked up again for each
     * of their members.
     */
    private Map<String,Group> groupMap = new HashMap<>();

    /**
     * Fills every category that getAllStaffFilter searches, including the members of all the
     * user's groups through initGroupsUsers.
     */
    public SearchUtil() {
        initMyDevice();
        initFriends();
        initGroups();
        initGroupsUsers();
        initOfficialAccounts();
    }

    /**
     * Skips group members. Official accounts are loaded only when the flag is false; otherwise
     * getFilter and getAllStaffFilter find none.
     */
    public SearchUtil(boolean freind) {
        initMyDevice();
        initFriends();
        initGroups();
        if (!freind) {
            initOfficialAccounts();
        }
    }

    /**
     * Fills only friendList; the int value is not read.
     */
    public SearchUtil(int i) {
        initFriends();
    }
    /**
     * initFriends must run first because getAllFriendsAndGroupUser splits friendList into group
     * members and non-members. The group id is passed along but not stored in the groupId field.
     */
    public SearchUtil(String groupId,boolean isAddAll) {
        initFriends();
        getAllFriendsAndGroupUser(groupId);
    }

    /**
     * Stores the group id before initUsers(false) reads it, so the member list includes the
     * current user.
     */
    public SearchUtil(String groupId) {
        this.groupId = groupId;
        initUsers(false);
    }

    /**
     * Both accepted origins load the same admin-candidate list. Any other value leaves every list
     * empty and groupId unset, and a null from throws NullPointerException.
     */
    public SearchUtil(String groupId, String from) {
        if (from.equals("addGroupAdminActivity")) {
            this.groupId = groupId;
            initAddAdminData();
        } else if (from.equals("transferGroupActivity")) {
            this.groupId = groupId;
            initAddAdminData();
        }
    }

    /**
     * Returns the friends that match the key, ranked by getFilteAll, with those already in
     * groupUserByid marked disabled. A null or empty key yields an empty list.
     */
    public List<SearchResultInfo> getGroupFilterFriends(String searchkey) {
        List<SearchResultInfo> searchResultInfos = new ArrayList<>();

        if (GeneralUtils.isNullOrEmpty(searchkey))
            return searchResultInfos;
        // Only leading and trailing spaces are removed here, unlike getFilter, which strips all
        // whitespace.
        searchkey = searchkey.trim();
        searchkey = searchkey.toLowerCase();

        List<SearchResultInfo> searchResultInfo = getFilteAll(searchkey, friendList);
        // setEnable below is applied to the objects returned by clone(), not to the entries held
        // in friendList.
        for (SearchResultInfo s : searchResultInfo) {
            SearchResultInfo searchResultInfo1 = s.clone();
            searchResultInfos.add(searchResultInfo1);
        }

        // members already in the group cannot be selected again
        for(SearchResultInfo info : searchResultInfos){
            // Matching is by id, and each result is checked against every member, so the cost
            // grows with results times members. The break stops at the first hit.
            for(SearchResultInfo info1 : groupUserByid){
                if(info.getId().equals(info1.getId())){
                    info.setEnable(false);
                    break;
                }
            }
        }

        return searchResultInfos;
    }

    /**
     * Non-members come first, then members, in the order getAllFriendsAndGroupUser left them. The
     * result is a new list, so changing it leaves both fields intact.
     */
    public List<SearchResultInfo> getFriendAndGroupUser() {
        List<SearchResultInfo> searchResultInfos = new ArrayList<>();
        searchResultInfos.addAll(friendButGroupById);
        searchResultInfos.addAll(groupUserByid);
        return searchResultInfos;
    }

    /**
     * Must run after friendList is filled. Each call appends friendList again to
     * friendButGroupById, so calling it twice leaves duplicates there, while groupUserByid is
     * replaced outright.
     */
    public void getAllFriendsAndGroupUser(String  groupId) {
        friendButGroupById.addAll(friendList);
        groupUserByid = getGroupUserById(groupId);
        // Removal goes through the iterator, which is how elements can be dropped while looping
        // over the same ArrayList without a ConcurrentModificationException.
        Iterator<SearchResultInfo> it = friendButGroupById.iterator();
        while (it.hasNext()) {
            SearchResultInfo info = it.next();
            for (SearchResultInfo info1 : groupUserByid) {
                if (info.getId().equals(info1.getId())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Builds type-0 entries for every member of the given group except the current user, with
     * members of userType 2 placed at the front.
     */
    public List<SearchResultInfo> getGroupUserById(String groupId){
        List<SearchResultInfo> list = new ArrayList<>();
        // Members are read for the store's user id and the group passed in, not for the groupId
        // field.
        List<GroupUser> groupUserList = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), groupId);
        for (GroupUser groupUser : groupUserList) {
            // The current user, identified through DataWatcher, is left out of the list.
            if(groupUser.getFriendUserId().equals(DataWatcher.getInstance().getUserId())){
                continue;
            }
            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();

            // Avatar choice: a missing head id or head type falls back to the bundled avatar
            // 1.png. A head type equal to the CUSTOM constant's name uses the server URL template.
            // Any other type maps head id n to bundled avatar n+1, so head id 3 gives 4.png, and a
            // non-numeric head id throws NumberFormatException.
            if (GeneralUtils.isNullOrEmpty(groupUser.getUserHeadId()) || groupUser.getUserHeadType() == null || GeneralUtils.isNullOrEmpty(groupUser.getUserHeadType().toString())) {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
            } else if (groupUser.getUserHeadType().equals(Messages.HeadType.CUSTOM.name())) {
                searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, groupUser.getUserHeadId()));
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(groupUser.getUserHeadId()) + 1) + ".png");
            }
            searchResultInfo.setType(0);
            searchResultInfo.setUserType(groupUser.getUserType());
            searchResultInfo.setId(groupUser.getFriendUserId());
            // The display name prefers the in-group nickname, then the friend's display name, then
            // the member's own nickname. Only the group nickname branch also adds search keys
            // here.
            if(GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())){
                searchResultInfo.setName(groupUser.getGroupNickName());
                quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getGroupNickName()));
                initialsList.addAll(firstLetterList(getFristLetter(groupUser.getGroupNickName())));
                chineseList.add(groupUser.getGroupNickName());
            }else {
                if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId())) {
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId());
                    FriendInfoVM vm = new FriendInfoVM(friend);
                    if(GeneralUtils.isNotNull(vm)){
                        searchResultInfo.setName(vm.displayName());
                    }
                }else{
                    searchResultInfo.setName(groupUser.getUserNickname());
                }
            }

            // The friend's display name is added as a search key even when a group nickname was
            // chosen for display, so either can be matched.
            if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId())){
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId());
                FriendInfoVM vm = new FriendInfoVM(friend);
                if(GeneralUtils.isNotNull(vm)){
                    quanpinList.add(Unicode2Pinyin.getPinyins(vm.displayName()));
                    initialsList.addAll(firstLetterList(getFristLetter(vm.displayName())));
                    chineseList.add(vm.displayName());
                }
            }
            // The account user name goes into the full-pinyin list as it is, without pinyin
            // conversion or initials, so it matches only by exact or substring comparison.
            quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserNickname()));
            initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserNickname())));
            chineseList.add(groupUser.getUserNickname());
            quanpinList.add(groupUser.getUserName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setChinese(chineseList);
            searchResultInfo.setNickName(groupUser.getUserName());
            // Inserting at index 0 puts userType 2 members at the head in reverse encounter order:
            // members A(2), B(0), C(2) end as C, A, B.
            if(searchResultInfo.getUserType() == 2){
                list.add(0,searchResultInfo);
            }else {
                list.add(searchResultInfo);
            }
        }
        return list;
    }

    /**
     * Rebuilds groupUserList from the members of this.groupId. When mine is true, members whose
     * department id equals myDeptId are left out, and a member with a null department id then
     * throws NullPointerException.
     */
    public List<SearchResultInfo> initDeptGroupUsers(boolean mine,String myDeptId) {
        groupUserList.clear();
        // This local list shadows the field of the same name, which is why the field is addressed
        // through this. below.
        List<GroupUser> groupUserList = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), groupId);
        for (GroupUser groupUser : groupUserList) {
            if(mine){
                if(groupUser.getDeptId().equals(myDeptId)){
                    continue;
                }
            }
            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();

            // Same avatar rule as getGroupUserById: bundled 1.png, custom server URL, or bundled
            // head id plus one.
            if (GeneralUtils.isNullOrEmpty(groupUser.getUserHeadId()) || groupUser.getUserHeadType() == null || GeneralUtils.isNullOrEmpty(groupUser.getUserHeadType().toString())) {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
            } else if (groupUser.getUserHeadType().equals(Messages.HeadType.CUSTOM.name())) {
                searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, groupUser.getUserHeadId()));
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(groupUser.getUserHeadId()) + 1) + ".png");
            }
            searchResultInfo.setType(0);
            searchResultInfo.setUserType(groupUser.getUserType());
            searchResultInfo.setId(groupUser.getFriendUserId());
            if(GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())){
                searchResultInfo.setName(groupUser.getGroupNickName());
                quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getGroupNickName()));
                initialsList.addAll(firstLetterList(getFristLetter(groupUser.getGroupNickName())));
                chineseList.add(groupUser.getGroupNickName());
            }else {
                if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId())) {
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId());
                    FriendInfoVM vm = new FriendInfoVM(friend);
                    if(GeneralUtils.isNotNull(vm)) {
                        searchResultInfo.setName(vm.displayName());
                    }
                }else{
                    searchResultInfo.setName(groupUser.getUserNickname());
                }
            }

            if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId())){
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId());
                FriendInfoVM vm = new FriendInfoVM(friend);
                if(GeneralUtils.isNotNull(vm)) {
                    quanpinList.add(Unicode2Pinyin.getPinyins(vm.displayName()));
                    initialsList.addAll(firstLetterList(getFristLetter(vm.displayName())));
                    chineseList.add(vm.displayName());
                }
            }
            quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserNickname()));
            initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserNickname())));
            chineseList.add(groupUser.getUserNickname());
            quanpinList.add(groupUser.getUserName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setChinese(chineseList);
            searchResultInfo.setNickName(groupUser.getUserName());
            // userType 2 members are moved to the front as in getGroupUserById. The returned list
            // is the field itself, so a later rebuild empties it for the caller too.
            if(searchResultInfo.getUserType() == 2){
                this.groupUserList.add(0,searchResultInfo);
            }else {
                this.groupUserList.add(searchResultInfo);
            }
        }
        return this.groupUserList;
    }

    /**
     * Collects the members of every department group who are neither friends nor the current user
     * into groupUserList. A person appears once for each department group that holds them.
     */
    public List<SearchResultInfo> initAllDeptGroupUsers() {
        groupUserList.clear();
        List<Group> groups = MTCoreData.getDefault().findAllDeptGroup(MTCoreData.getDefault().getUserid(), "");
        // A null group list returns the just-cleared, empty field.
        if(GeneralUtils.isNull(groups)) return this.groupUserList;
        if(groups.size() > 0){
            for(Group g : groups){
                List<GroupUser> groupUserList = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), g.getGroupId());
                // A null member list ends the whole method early: members of earlier groups are
                // kept and any later groups are skipped.
                if(GeneralUtils.isNull(groupUserList)) return this.groupUserList;
                for (GroupUser groupUser : groupUserList) {
                    if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), groupUser.getFriendUserId())||
                            DataWatcher.getInstance().getUserId().equals(groupUser.getFriendUserId())) {
                        continue;
                    }
                    List<String> quanpinList = new ArrayList<>();
                    List<String> initialsList = new ArrayList<>();
                    List<String> chineseList = new ArrayList<>();
                    SearchResultInfo searchResultInfo = new SearchResultInfo();
                    if (GeneralUtils.isNullOrEmpty(groupUser.getUserHeadId()) || groupUser.getUserHeadType() == null || GeneralUtils.isNullOrEmpty(groupUser.getUserHeadType().toString())) {
                        searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
                    } else if (groupUser.getUserHeadType().equals(Messages.HeadType.CUSTOM.name())) {
                        searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, groupUser.getUserHeadId()));
                    } else {
                        searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(groupUser.getUserHeadId()) + 1) + ".png");
                    }
                    searchResultInfo.setType(0);
                    searchResultInfo.setUserType(groupUser.getUserType());
                    searchResultInfo.setId(groupUser.getFriendUserId());
                    // Unlike the other member builders, the group nickname and alias are stored in
                    // their own fields, the member nickname goes to nickName and the account user
                    // name becomes the display name.
                    if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
                        searchResultInfo.setGroupNickName(groupUser.getGroupNickName());
                        quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getGroupNickName()));
                        initialsList.addAll(firstLetterList(getFristLetter(groupUser.getGroupNickName())));
                        chineseList.add(groupUser.getGroupNickName());
                    }
                    if (GeneralUtils.isNotNullOrEmpty(groupUser.getUserAlias())) {
                        searchResultInfo.setUserAlias(groupUser.getUserAlias());
                        quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserAlias()));
                        initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserAlias())));
                        chineseList.add(groupUser.getUserAlias());
                    }
                    quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserNickname()));
                    initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserNickname())));
                    chineseList.add(groupUser.getUserNickname());
                    quanpinList.add(groupUser.getUserName());
                    searchResultInfo.setQuanpin(quanpinList);
                    searchResultInfo.setInitials(initialsList);
                    searchResultInfo.setChinese(chineseList);
                    searchResultInfo.setNickName(groupUser.getUserNickname());
                    searchResultInfo.setName(groupUser.getUserName());
                    // No userType reordering here: entries keep store order.
                    this.groupUserList.add(searchResultInfo);
                }
            }
        }
        return this.groupUserList;
    }

    /**
     * Rebuilds groupUserList from all members of this.groupId, so groupId must be set first. With
     * self true the current user is left out; with false, that user's avatar and name come from
     * the signed-in account.
     */
    public List<SearchResultInfo> initUsers(boolean self) {
        groupUserList.clear();
        List<GroupUser> groupUserList = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), groupId);
        String userId = MTCoreData.getDefault().getUserid();
        for (GroupUser GroupUser : groupUserList) {
            if (self) {
                if (GroupUser.getFriendUserId().equals(userId)) continue;
            }
            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();
            // The current user's avatar comes from the account record, whose head type is compared
            // as a number against CUSTOM's protobuf number rather than by name as for other
            // members.
            if (GroupUser.getFriendUserId().equals(MTCoreData.getDefault().getUserid())) {
                Account account = MTCoreData.getDefault().getCurrentAccount();
                if(GeneralUtils.isNullOrEmpty(account.getUserHeadId()) || account.getUserHeadType() == null || GeneralUtils.isNullOrEmpty(account.getUserHeadType().toString())){
                    searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
                }else if (Long.toString(account.getUserHeadType()).equals(String.valueOf(Messages.HeadType.CUSTOM.getNumber()))) {
                    searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, account.getUserHeadId()));
                } else {
                    searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(account.getUserHeadId()) + 1) + ".png");
                }
            } else if (!GeneralUtils.isNullOrEmpty(GroupUser.getUserHeadId()) && GroupUser.getUserHeadType() != null && !GeneralUtils.isNullOrEmpty(GroupUser.getUserHeadType().toString())) {
                if (GroupUser.getUserHeadType().equals(Messages.HeadType.CUSTOM.name())) {
                    searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, GroupUser.getUserHeadId()));
                } else {
                    searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(GroupUser.getUserHeadId()) + 1) + ".png");
                }
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
            }
            searchResultInfo.setType(0);
            searchResultInfo.setUserType(GroupUser.getUserType());
            searchResultInfo.setId(GroupUser.getFriendUserId());
            // Name order: group nickname, then the friend's display name, then the account
            // nickname for the current user, then a stored friend record for a non-friend, and
            // last the member's nickname.
            if(GeneralUtils.isNotNullOrEmpty(GroupUser.getGroupNickName())){
                searchResultInfo.setName(GroupUser.getGroupNickName());
                quanpinList.add(Unicode2Pinyin.getPinyins(GroupUser.getGroupNickName()));
                initialsList.addAll(firstLetterList(getFristLetter(GroupUser.getGroupNickName())));
                chineseList.add(GroupUser.getGroupNickName());
            }else {
                if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId())) {
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId());
                    FriendInfoVM vm = new FriendInfoVM(friend);
                    if(GeneralUtils.isNotNull(vm)){
                        searchResultInfo.setName(vm.displayName());
                    }
                } else if (DataWatcher.getInstance().getUserId().equals(GroupUser.getFriendUserId())) {
                    Account account = MTCoreData.getDefault().findAccount(DataWatcher.getInstance().getUserId());
                    if(GeneralUtils.isNotNull(account)) {
                        searchResultInfo.setName(account.getUserNickName());
                    }
                }else{
                    // A non-friend may still have a stored friend record, which is preferred over
                    // the plain nickname when present.
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId());
                    if(GeneralUtils.isNotNull(friend)){
                        FriendInfoVM vm = new FriendInfoVM(friend);
                        if(GeneralUtils.isNotNull(vm)) {
                            searchResultInfo.setName(vm.displayName());
                        }
                    }else{
                        searchResultInfo.setName(GroupUser.getUserNickname());
                    }
                }
            }
            if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId())) {
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId());
                FriendInfoVM vm = new FriendInfoVM(friend);
                if(GeneralUtils.isNotNull(vm)) {
                    quanpinList.add(Unicode2Pinyin.getPinyins(vm.displayName()));
                    initialsList.addAll(firstLetterList(getFristLetter(vm.displayName())));
                    chineseList.add(vm.displayName());
                }
            }
            // For the current user the account nickname is also made searchable, alongside the
            // member nickname added below.
            if (DataWatcher.getInstance().getUserId().equals(GroupUser.getFriendUserId())) {
                Account account = MTCoreData.getDefault().findAccount(DataWatcher.getInstance().getUserId());
                if(GeneralUtils.isNotNull(account)){
                    quanpinList.add(Unicode2Pinyin.getPinyins(account.getUserNickName()));
                    initialsList.addAll(firstLetterList(getFristLetter(account.getUserNickName())));
                    chineseList.add(account.getUserNickName());
                }
            }
            quanpinList.add(Unicode2Pinyin.getPinyins(GroupUser.getUserNickname()));
            initialsList.addAll(firstLetterList(getFristLetter(GroupUser.getUserNickname())));
            chineseList.add(GroupUser.getUserNickname());
            quanpinList.add(GroupUser.getUserName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setChinese(chineseList);
            searchResultInfo.setNickName(GroupUser.getUserName());
            // userType 2 members go first, as in getGroupUserById.
            if(searchResultInfo.getUserType() == 2){
                this.groupUserList.add(0,searchResultInfo);
            }else {
                this.groupUserList.add(searchResultInfo);
            }
        }
        return this.groupUserList;
    }


    /**
     * Rebuilds friendList from three sources in order: department colleagues who are not friends,
     * then friends, then conversation partners who are not friends. A conversation partner already
     * present as a colleague is skipped by distinctUser.
     */
    public List<SearchResultInfo> initFriendsAndDeptUsers() {
        friendList.clear();
        List<FriendInfoVM> friendVmList = ModelUtils.transFriendToVm(MTCoreData.getDefault().getAllFriendGroupsModel().getAllFriends());
        List<Conversation> conversionList = MTCoreData.getDefault().getConversionList();
        // This call also clears and refills groupUserList, and friendList then holds the same
        // entry objects.
        List<SearchResultInfo> allDeptGroupUsers = initAllDeptGroupUsers();
        if(GeneralUtils.isNotNull(allDeptGroupUsers)&& allDeptGroupUsers.size()>0){
            friendList.addAll(allDeptGroupUsers);
        }
        Friend temp;
        for (Conversation conversation : conversionList) {
            // Only conversation partners who are not friends are added, since friends already come
            // from the friend model. Each one needs a stored friend record to be listed.
            if (!MTCoreData.getDefault().getIsFriend(conversation.getUserId(), conversation.getRecentId())) {
                temp = MTCoreData.getDefault().getFriendByFriendUid(conversation.getUserId(), conversation.getRecentId());
                if (temp != null) {
                    // Department users already exclude friends, so only these conversation-derived
                    // entries need the duplicate check against them.
                    if(!distinctUser(allDeptGroupUsers,temp)){
                        friendVmList.add(new FriendInfoVM(temp));
                    }
                }
            }
        }

        for (FriendInfoVM friendInfoVM : friendVmList) {
            // Skips the current user and any friend without a nickname, since the nickname becomes
            // the display name below.
            if (friendInfoVM.getFriend().getFriendUserId().equals(MTCoreData.getDefault().getUserid())) {
                continue;
            }
            if (GeneralUtils.isNull(friendInfoVM.getFriend())) {
                continue;
            }
            if (GeneralUtils.isNullOrEmpty(friendInfoVM.getFriend().getUserNickName())) {
                continue;
            }

            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();
            if (GeneralUtils.isNullOrEmpty(friendInfoVM.getFriend().getUserHeadId()) || friendInfoVM.getFriend().getUserHeadType() == null || GeneralUtils.isNullOrEmpty(friendInfoVM.getFriend().getUserHeadType().toString())) {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
            } else if (friendInfoVM.getFriend().getUserHeadType() == Long.valueOf(Messages.HeadType.CUSTOM.getNumber())) {
                searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, friendInfoVM.getFriend().getUserHeadId()));
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(friendInfoVM.getFriend().getUserHeadId()) + 1) + ".png");
            }
            searchResultInfo.setType(0);
            searchResultInfo.setId(friendInfoVM.getFriend().getFriendUserId());
            // Remark and alias are kept in their own fields and added as search keys. Unlike
            // initFriends, the display name is always the nickname.
            if (GeneralUtils.isNotNullOrEmpty(friendInfoVM.getFriend().getRemark())) {
                searchResultInfo.setRemake(friendInfoVM.getFriend().getRemark());
                quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.getFriend().getRemark()));
                initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.getFriend().getRemark())));
                chineseList.add(friendInfoVM.getFriend().getRemark());
            }
            if (GeneralUtils.isNotNullOrEmpty(friendInfoVM.getFriend().getUserAlias())) {
                searchResultInfo.setUserAlias(friendInfoVM.getFriend().getUserAlias());
                quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.getFriend().getUserAlias()));
                initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.getFriend().getUserAlias())));
                chineseList.add(friendInfoVM.getFriend().getUserAlias());
            }
            quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.getFriend().getUserNickName()));
            initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.getFriend().getUserNickName())));
            chineseList.add(friendInfoVM.getFriend().getUserNickName());
            quanpinList.add(friendInfoVM.getFriend().getUserName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setNickName(friendInfoVM.getFriend().getUserNickName());
            searchResultInfo.setName(friendInfoVM.getFriend().getUserNickName());
            searchResultInfo.setChinese(chineseList);
            friendList.add(searchResultInfo);
        }
        return this.friendList;
    }

    /**
     * Returns true when any entry's id equals the friend's user id; a null or empty list gives
     * false.
     */
    public boolean distinctUser(List<SearchResultInfo> groupUserList,Friend friend) {
        if (GeneralUtils.isNotNull(groupUserList) && groupUserList.size() > 0) {
            for (SearchResultInfo info : groupUserList) {
                if (info.getId().equals(friend.getFriendUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the single type-4 entry for the user's own device from a Friend holding only the
     * current user id. The device flag is set on the view model before its avatar and name are
     * read.
     */
    public List<SearchResultInfo> initMyDevice() {
        deviceList.clear();
        List<String> quanpinList = new ArrayList<>();
        List<String> initialsList = new ArrayList<>();
        List<String> chineseList = new ArrayList<>();

        final Friend friend = new Friend();
        friend.setFriendUserId(MTCoreData.getDefault().getUserid());
        FriendInfoVM friendInfoVM = new FriendInfoVM(friend);
        friendInfoVM.setDevice(true);
        SearchResultInfo searchResultInfo = new SearchResultInfo();
        searchResultInfo.setIconUrl(friendInfoVM.avatarUrl());
        searchResultInfo.setId(MTCoreData.getDefault().getUserid());
        searchResultInfo.setType(4);
        searchResultInfo.setName(friendInfoVM.displayName());
        quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.displayName()));
        initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.displayName())));
        chineseList.add(friendInfoVM.displayName());
        // The display name is also stored unconverted in the full-pinyin list, beside its pinyin
        // form.
        quanpinList.add(friendInfoVM.displayName());
        searchResultInfo.setQuanpin(quanpinList);
        searchResultInfo.setInitials(initialsList);
        searchResultInfo.setNickName(friendInfoVM.displayName());
        searchResultInfo.setChinese(chineseList);
        deviceList.add(searchResultInfo);
        return this.deviceList;

    }

    /**
     * Builds type-3 entries for the user's official accounts. An account without a head id gets no
     * icon URL at all.
     */
    public List<SearchResultInfo> initOfficialAccounts() {
        officialList.clear();

        List<OfficialAccountInfo> officialAccountInfos = MTCoreData.getDefault().findOfficialAccouts(MTCoreData.getDefault().getUserid());
        for (OfficialAccountInfo officialAccountInfo : officialAccountInfos) {
            SearchResultInfo searchResultInfo = new SearchResultInfo();
            if (GeneralUtils.isNotNullOrEmpty(officialAccountInfo.getHeadId())) {
                searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, officialAccountInfo.getHeadId()));
            }
            searchResultInfo.setId(officialAccountInfo.getOfficialAccountId());
            searchResultInfo.setName(officialAccountInfo.getNickName());
            searchResultInfo.setNickName(officialAccountInfo.getNickName());
            List<String> quanpinList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();

            // Only the nickname is searchable, as its pinyin, its initial fragments and its raw
            // text.
            quanpinList.add(Unicode2Pinyin.getPinyins(officialAccountInfo.getNickName()));
            chineseList.add(officialAccountInfo.getNickName());
            initialsList.addAll(firstLetterList(getFristLetter(officialAccountInfo.getNickName())));

            searchResultInfo.setChinese(chineseList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setType(3);
            this.officialList.add(searchResultInfo);
        }
        return this.officialList;
    }


    /**
     * Rebuilds friendList as type-0 entries from all friends, plus conversation partners who are
     * not friends but have a stored friend record.
     */
    public List<SearchResultInfo> initFriends() {
        friendList.clear();
        List<FriendInfoVM> friendVmList = ModelUtils.transFriendToVm(MTCoreData.getDefault().getAllFriendGroupsModel().getAllFriends());
        List<Conversation> conversionList = MTCoreData.getDefault().getConversionList();
        Friend temp;
        for (Conversation conversation : conversionList) {
            // Conversation partners already in the friend model are not added again here.
            if (!MTCoreData.getDefault().getIsFriend(conversation.getUserId(), conversation.getRecentId())) {
                temp = MTCoreData.getDefault().getFriendByFriendUid(conversation.getUserId(), conversation.getRecentId());
                if (temp != null) {
                    friendVmList.add(new FriendInfoVM(temp));
                }
            }
        }

        // The current user and entries without a nickname are skipped before any entry is built.
        for (FriendInfoVM friendInfoVM : friendVmList) {
            if (friendInfoVM.getFriend().getFriendUserId().equals(MTCoreData.getDefault().getUserid())) {
                continue;
            }
            if (GeneralUtils.isNull(friendInfoVM.getFriend())) {
                continue;
            }
            if (GeneralUtils.isNullOrEmpty(friendInfoVM.getFriend().getUserNickName())) {
                continue;
            }

            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();
            // Same avatar rule as the other builders, except that the CUSTOM check compares the
            // numeric head type with the CUSTOM constant's protobuf number.
            if (GeneralUtils.isNullOrEmpty(friendInfoVM.getFriend().getUserHeadId()) || friendInfoVM.getFriend().getUserHeadType() == null || GeneralUtils.isNullOrEmpty(friendInfoVM.getFriend().getUserHeadType().toString())) {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
            } else if (friendInfoVM.getFriend().getUserHeadType() == Long.valueOf(Messages.HeadType.CUSTOM.getNumber())) {
                searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, friendInfoVM.getFriend().getUserHeadId()));
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(friendInfoVM.getFriend().getUserHeadId()) + 1) + ".png");
            }
            searchResultInfo.setType(0);
            searchResultInfo.setId(friendInfoVM.getFriend().getFriendUserId());
            // A remark becomes both the display name and a search key; without one, the nickname
            // is shown.
            if (GeneralUtils.isNotNullOrEmpty(friendInfoVM.getFriend().getRemark())) {
                searchResultInfo.setName(friendInfoVM.getFriend().getRemark());
                quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.getFriend().getRemark()));
                initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.getFriend().getRemark())));
                chineseList.add(friendInfoVM.getFriend().getRemark());
            } else {
                searchResultInfo.setName(friendInfoVM.getFriend().getUserNickName());
            }
            if (GeneralUtils.isNotNullOrEmpty(friendInfoVM.getFriend().getUserAlias())) {
                quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.getFriend().getUserAlias()));
                initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.getFriend().getUserAlias())));
                chineseList.add(friendInfoVM.getFriend().getUserAlias());
            }
            quanpinList.add(Unicode2Pinyin.getPinyins(friendInfoVM.getFriend().getUserNickName()));
            initialsList.addAll(firstLetterList(getFristLetter(friendInfoVM.getFriend().getUserNickName())));
            chineseList.add(friendInfoVM.getFriend().getUserNickName());
            quanpinList.add(friendInfoVM.getFriend().getUserName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setNickName(friendInfoVM.getFriend().getUserNickName());
            // Alias and department info are copied onto the entry as they are, even when empty,
            // while the alias is searchable only when non-empty.
            searchResultInfo.setUserAlias(friendInfoVM.getFriend().getUserAlias());
            searchResultInfo.setChinese(chineseList);
            searchResultInfo.setDepartInfo(friendInfoVM.getFriend().getDepartInfo());
            friendList.add(searchResultInfo);
        }

        return this.friendList;
    }

    /**
     * Rebuilds groupList as type-1 entries for the user's enabled groups, each with the group head
     * image or the bundled default group icon.
     */
    public List<SearchResultInfo> initGroups() {
        groupList.clear();
        List<Group> groups = MTCoreData.getDefault().findAllGroupEnable(MTCoreData.getDefault().getUserid());
        for (Group group : groups) {
            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();
            searchResultInfo.setType(1);
            searchResultInfo.setId(group.getGroupId());
            if (GeneralUtils.isNotNull(group)) {
                if (GeneralUtils.isNotNullOrEmpty(group.getHeadId())) {
                    searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, group.getHeadId()));
                } else {
                    searchResultInfo.setIconUrl("file:///android_asset/avatar/icon_default_group_head.png");
                }
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/icon_default_group_head.png");
            }
            // A group remark, when set, is shown and searchable; the group name is searchable in
            // either case.
            if (GeneralUtils.isNotNullOrEmpty(group.getGroupRemark())) {
                searchResultInfo.setName(group.getGroupRemark());
                quanpinList.add(Unicode2Pinyin.getPinyins(group.getGroupRemark()));
                initialsList.addAll(firstLetterList(getFristLetter(group.getGroupRemark())));
                chineseList.add(group.getGroupRemark());
            } else {
                searchResultInfo.setName(group.getGroupName());
            }
            quanpinList.add(Unicode2Pinyin.getPinyins(group.getGroupName()));
            initialsList.addAll(firstLetterList(getFristLetter(group.getGroupName())));
            chineseList.add(group.getGroupName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setChinese(chineseList);
            this.groupList.add(searchResultInfo);
        }
        return this.groupList;
    }

    /**
     * Appends one entry per membership across all the user's groups to groupUserList, without
     * clearing it first. A person in three groups therefore yields three entries, each tagged with
     * its group name.
     */
    private void initGroupsUsers(){
         List<GroupUser> groupUsers = MTCoreData.getDefault().findAllGroupUser(MTCoreData.getDefault().getUserid());
         for (GroupUser groupUser : groupUsers) {
            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();
            searchResultInfo.setType(1);
            searchResultInfo.setId(groupUser.getGroupId());
            searchResultInfo.setUserType(groupUser.getUserType());
            // Groups are looked up once and cached in groupMap. A membership whose group cannot be
            // found is skipped entirely.
            Group group = null;
            if(groupMap.containsKey(groupUser.getGroupId())){
                group = groupMap.get(groupUser.getGroupId());
            }else{
                group = MTCoreData.getDefault().getGroupById(groupUser.getGroupId());
                if(group==null){
                    continue;
                }
                groupMap.put(groupUser.getGroupId(),group);
            }
             if (GeneralUtils.isNotNull(group)) {
                 if (GeneralUtils.isNotNullOrEmpty(group.getHeadId())) {
                     searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, group.getHeadId()));
                 } else {
                     searchResultInfo.setIconUrl("file:///android_asset/avatar/icon_default_group_head.png");
                 }
             } else {
                 searchResultInfo.setIconUrl("file:///android_asset/avatar/icon_default_group_head.png");
             }
             if (GeneralUtils.isNotNull(group)&&GeneralUtils.isNotNullOrEmpty(group.getGroupName())) {
                 searchResultInfo.setGroupName(group.getGroupName());
             } else {
                 searchResultInfo.setGroupName("");
             }
             // This overwrites the group id set above, so the entry id is the member's user id
             // while the type stays 1.
             searchResultInfo.setId(groupUser.getFriendUserId());

            if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
                searchResultInfo.setGroupNickName(groupUser.getGroupNickName());
                quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getGroupNickName()));
                initialsList.addAll(firstLetterList(getFristLetter(groupUser.getGroupNickName())));
                chineseList.add(groupUser.getGroupNickName());
            }
            // The remark the current user gave this member as a friend, if any, is also
            // searchable.
            String friendRemake = MTCoreData.getDefault().getFriendRemake(MTCoreData.getDefault().getUserid(), groupUser.getFriendUserId());
            if (GeneralUtils.isNotNullOrEmpty(friendRemake)) {
                searchResultInfo.setRemake(friendRemake);
                quanpinList.add(Unicode2Pinyin.getPinyins(friendRemake));
                initialsList.addAll(firstLetterList(getFristLetter(friendRemake)));
                chineseList.add(friendRemake);
            }
            if (GeneralUtils.isNotNullOrEmpty(groupUser.getUserAlias())) {
                searchResultInfo.setUserAlias(groupUser.getUserAlias());
                quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserAlias()));
                initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserAlias())));
                chineseList.add(groupUser.getUserAlias());
            }
            if (GeneralUtils.isNotNullOrEmpty(groupUser.getUserNickname())) {
                searchResultInfo.setNickName(groupUser.getUserNickname());
                quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserNickname()));
                initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserNickname())));
                chineseList.add(groupUser.getUserNickname());
            }
            // Here the user name is converted to pinyin and initials like the other names, and it
            // also becomes the display name.
            if (GeneralUtils.isNotNullOrEmpty(groupUser.getUserName())) {
                searchResultInfo.setName(groupUser.getUserName());
                quanpinList.add(Unicode2Pinyin.getPinyins(groupUser.getUserName()));
                initialsList.addAll(firstLetterList(getFristLetter(groupUser.getUserName())));
                chineseList.add(groupUser.getUserName());
            }
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setChinese(chineseList);
            groupUserList.add(searchResultInfo);
        }

    }

    /**
     * Returns the first pinyin letter of each Chinese character in order and drops every other
     * character. A string whose characters have pinyin zhang and san gives zs; a null, empty or
     * all-Latin string gives an empty string.
     */
    public String  getFristLetter(String s1){
        StringBuilder sb = new StringBuilder();
        if (GeneralUtils.isNotNullOrEmpty(s1)) {
            for (int i = 0; i < s1.length(); i++) {
                if (Unicode2Pinyin.isChinese(s1.charAt(i))) {
                    sb.append(Unicode2Pinyin.getPinyins(String.valueOf(s1.charAt(i))).substring(0, 1));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Expands an initials string into its leading prefixes, its suffixes that start after the
     * first letter and are at least two long, and the whole string. abcd gives a, ab, abc, bcd,
     * cd, abcd; middle pieces such as bc are not produced, and an empty string gives a list
     * holding only the empty string.
     */
    public List<String> firstLetterList(String s){
        List<String> list = new ArrayList<>();
        for(int i=0;i<s.length();i++){
            if(i!=0){
                String substring = s.substring(0, i);
                list.add(substring);
            }
        }

        // Stopping before the last index leaves out the one-letter suffix, so the final initial on
        // its own is never an exact initials match.
        for(int i=1;i<s.length();i++){
            if(i!=s.length()-1){
            String substring1 = s.substring(i, s.length());
            list.add(substring1);
            }
        }

        list.add(s);
        return list;
    }

    /**
     * Searches device, friends, groups, group members and official accounts in that order. Each
     * category is ranked on its own by getFilteAll and the blocks are concatenated, so a partial
     * friend match still comes before an exact group match.
     */
    public List<SearchResultInfo> getAllStaffFilter(String searchkey) {
        List<SearchResultInfo> searchResultInfos = new ArrayList<>();

        if (GeneralUtils.isNullOrEmpty(searchkey))
            return searchResultInfos;
        // The regex removes all whitespace, inner spaces included, so zhang san is searched as
        // zhangsan.
        searchkey = searchkey.replaceAll("\\s*", "");
        searchkey = searchkey.toLowerCase();

        List<SearchResultInfo> resultlist1 = getFilteAll(searchkey, deviceList);
        searchResultInfos.addAll(resultlist1);

        List<SearchResultInfo> resultlist2 = getFilteAll(searchkey, friendList);
        searchResultInfos.addAll(resultlist2);

        List<SearchResultInfo> resultlist3 = getFilteAll(searchkey, groupList);
        searchResultInfos.addAll(resultlist3);

        List<SearchResultInfo> resultlist4 = getFilteAll(searchkey, groupUserList);
        searchResultInfos.addAll(resultlist4);

        // The size check only skips a call that would return nothing. After clearAllList, the null
        // lists make this method throw.
        if (officialList.size() != 0) {
            List<SearchResultInfo> resultlist5 = getFilteAll(searchkey, officialList);
            searchResultInfos.addAll(resultlist5);
        }

        return searchResultInfos;
    }

    /**
     * Same as getAllStaffFilter, without the group-member category.
     */
    public List<SearchResultInfo> getFilter(String searchkey) {
        List<SearchResultInfo> searchResultInfos = new ArrayList<>();

        if (GeneralUtils.isNullOrEmpty(searchkey))
            return searchResultInfos;
        searchkey = searchkey.replaceAll("\\s*", "");
        searchkey = searchkey.toLowerCase();

        List<SearchResultInfo> resultList = new ArrayList<>();

        List<SearchResultInfo> resultlist1 = getFilteAll(searchkey, deviceList);
        searchResultInfos.addAll(resultlist1);

        List<SearchResultInfo> resultlist2 = getFilteAll(searchkey, friendList);
        searchResultInfos.addAll(resultlist2);

        List<SearchResultInfo> resultlist3 = getFilteAll(searchkey, groupList);
        searchResultInfos.addAll(resultlist3);

        if (officialList.size() != 0) {
            List<SearchResultInfo> resultlist4 = getFilteAll(searchkey, officialList);
            searchResultInfos.addAll(resultlist4);
        }

        return searchResultInfos;
    }

    /**
     * Searches only friendList. trim keeps inner spaces, so a key with a space inside matches only
     * keys that contain that space.
     */
    public List<SearchResultInfo> getFilterFriends(String searchkey) {
        List<SearchResultInfo> searchResultInfos = new ArrayList<>();

        if (GeneralUtils.isNullOrEmpty(searchkey))
            return searchResultInfos;
        searchkey = searchkey.trim();
        searchkey = searchkey.toLowerCase();

        List<SearchResultInfo> resultlist1 = getFilteAll(searchkey, friendList);
        searchResultInfos.addAll(resultlist1);

        return searchResultInfos;
    }

    /**
     * Rebuilds groupUserList without the current user on every call, even for an empty key, and
     * needs groupId to be set.
     */
    public List<SearchResultInfo> getFilterGroupUserList(String searchkey) {
        initUsers(true);

        List<SearchResultInfo> searchResultInfos = new ArrayList<>();

        if (GeneralUtils.isNullOrEmpty(searchkey))
            return searchResultInfos;
        searchkey = searchkey.trim();
        searchkey = searchkey.toLowerCase();

        List<SearchResultInfo> resultlist1 = getFilteAll(searchkey, groupUserList);
        searchResultInfos.addAll(resultlist1);

        return searchResultInfos;
    }

    /**
     * Same four-tier ranking as getFilteAll, but the key is used as given: the exact tiers compare
     * it case-sensitively, while the partial pinyin tier lowercases both sides.
     */
    public List<SearchResultInfo> getGroupUserFileter(String searchkey, List<SearchResultInfo> searchResultInfos) {


        Map<Integer, List<SearchResultInfo>> map = new HashMap<>();
        List<SearchResultInfo> resultList = new ArrayList<>();

        List<SearchResultInfo> resultList2 = new ArrayList<>();
        List<SearchResultInfo> resultList1 = new ArrayList<>();
        List<SearchResultInfo> chineseList = new ArrayList<>();

        // The loop mirrors getFilteAll step for step, so any change to the ranking has to be made
        // in both.
        for (SearchResultInfo file : searchResultInfos) {
            boolean clipFlag = false;

            for (int i = 0; i < file.getQuanpin().size(); i++) {
                if (file.getQuanpin().get(i).equals(searchkey)) {
                    resultList2.add(file);
                    clipFlag = true;
                    break;
                }
            }
            if (clipFlag)
                continue;

            for (int i = 0; i < file.getInitials().size(); i++) {
                if (file.getInitials().get(i).equals(searchkey)) {
                    resultList1.add(file);
                    clipFlag = true;
                    break;
                }
            }
            if (clipFlag)
                continue;

            // partial pinyin matches are grouped by the position of the match
            for (int i = 0; i < file.getQuanpin().size(); i++) {
                if (file.getQuanpin().get(i).toLowerCase().contains(searchkey.toLowerCase())) {
                    int index = file.getQuanpin().get(i).toLowerCase().indexOf(searchkey.toLowerCase());
                    if (map.containsKey(index)) {
                        List<SearchResultInfo> indexList = map.get(index);
                        indexList.add(file);
                        map.put(index, indexList);
                    } else {
                        List<SearchResultInfo> indexList = new ArrayList<>();
                        indexList.add(file);
                        map.put(index, indexList);
                    }
                    clipFlag = true;
                    break;
                }
            }
            if (clipFlag)
                continue;

            for (int i = 0; i < file.getChinese().size(); i++) {
                if (file.getChinese().get(i).contains(searchkey)) {
                    chineseList.add(file);
                    break;
                }
            }
        }


        Collections.sort(resultList2, searchResultComparator);
        resultList.addAll(resultList2);
        Collections.sort(resultList1, searchResultComparator);
        resultList.addAll(resultList1);
        List<SearchResultInfo> resultListTemp = getMapToList(map);
        resultList.addAll(resultListTemp);

        Collections.sort(chineseList, searchResultComparator);
        resultList.addAll(chineseList);

        return resultList;
    }

    /**
     * Ranks entries in four tiers and drops those that match none: a full-pinyin key equal to the
     * key, then an initials fragment equal to it, then a full-pinyin key containing it (bucketed
     * by match position), then raw text containing it. Each entry lands only in the first tier it
     * meets.
     */
    public List<SearchResultInfo> getFilteAll(String searchkey, List<SearchResultInfo> searchResultInfos) {

        Map<Integer, List<SearchResultInfo>> map = new HashMap<>();
        List<SearchResultInfo> resultList = new ArrayList<>();

        List<SearchResultInfo> resultList2 = new ArrayList<>();
        List<SearchResultInfo> resultList1 = new ArrayList<>();
        List<SearchResultInfo> chineseList = new ArrayList<>();

        for (SearchResultInfo file : searchResultInfos) {
            boolean clipFlag = false;

            // Keys are compared exactly as stored, so a user name stored with capitals, say Bob,
            // fails this test for bob and is caught by the partial tier at position 0.
            for (int i = 0; i < file.getQuanpin().size(); i++) {
                if (file.getQuanpin().get(i).equals(searchkey)) {
                    resultList2.add(file);
                    clipFlag = true;
                    break;
                }
            }
            if (clipFlag)
                continue;

            // Initials fragments come from firstLetterList, so the key zs matches a name whose
            // initials string is zsf, through its prefix.
            for (int i = 0; i < file.getInitials().size(); i++) {
                if (file.getInitials().get(i).equals(searchkey)) {
                    resultList1.add(file);
                    clipFlag = true;
                    break;
                }
            }
            if (clipFlag)
                continue;

            // partial pinyin matches are grouped by the position of the match
            for (int i = 0; i < file.getQuanpin().size(); i++) {
                // Only the first key that contains the key is used, and its first occurrence sets
                // the bucket. With key an, anna goes to bucket 0 and zhang to bucket 2.
                if (file.getQuanpin().get(i).toLowerCase().contains(searchkey.toLowerCase())) {
                    int index = file.getQuanpin().get(i).toLowerCase().indexOf(searchkey.toLowerCase());
                    if (map.containsKey(index)) {
                        List<SearchResultInfo> indexList = map.get(index);
                        indexList.add(file);
                        map.put(index, indexList);
                    } else {
                        List<SearchResultInfo> indexList = new ArrayList<>();
                        indexList.add(file);
                        map.put(index, indexList);
                    }
                    clipFlag = true;
                    break;
                }
            }
            if (clipFlag)
                continue;

            // The raw text is not lowercased, so Latin text with capitals cannot match a
            // lowercased key in this tier.
            for (int i = 0; i < file.getChinese().size(); i++) {
                if (file.getChinese().get(i).contains(searchkey)) {
                    chineseList.add(file);
                    break;
                }
            }
        }


        // Output order is exact pinyin, exact initials, partial buckets by position, then raw
        // text, with each tier sorted by searchResultComparator.
        Collections.sort(resultList2, searchResultComparator);
        resultList.addAll(resultList2);
        Collections.sort(resultList1, searchResultComparator);
        resultList.addAll(resultList1);
        List<SearchResultInfo> resultListTemp = getMapToList(map);
        resultList.addAll(resultListTemp);

        Collections.sort(chineseList, searchResultComparator);
        resultList.addAll(chineseList);
        return resultList;
    }


    /**
     * Emits partial-match buckets in ascending match position, up to the largest position present.
     * Each bucket list is sorted in place, which also reorders the list held in the map.
     */
    public List<SearchResultInfo> getMapToList(Map<Integer, List<SearchResultInfo>> map) {
        List<SearchResultInfo> resultList = new ArrayList<>();
        // Adding one brings the largest position into the range: buckets 0 and 3 give limit 4,
        // which emits bucket 0, nothing for 1 and 2, then bucket 3. Every key is rescanned for
        // each position, so the cost grows with the largest position times the bucket count.
        int limit = map.isEmpty() ? 0 : Collections.max(map.keySet()) + 1;
        for (int i = 0; i < limit; i++) {
            Iterator keys = map.keySet().iterator();
            Object obj;
            while (keys.hasNext()) {
                obj = keys.next();
                if ((int) obj == i) {
                    List<SearchResultInfo> list = map.get(obj);
                    Collections.sort(list, searchResultComparator);
                    resultList.addAll(list);
                }
            }
        }
        return resultList;
    }

    /**
     * Wraps each current groupUserList entry in a LocalSearchInfoVm, leaving out the current user
     * when self is true. It does not rebuild groupUserList first.
     */
    public List<LocalSearchInfoVm> initGroupUserVm(boolean self,String kw) {
        List<LocalSearchInfoVm> list = new ArrayList<>();
        for(SearchResultInfo SearchResultInfo :groupUserList){
            LocalSearchInfoVm vm = new LocalSearchInfoVm(SearchResultInfo);
            if(self){
                if(SearchResultInfo.getId().equals(MTCoreData.getDefault().getUserid())){
                    continue;
                }
            }
                list.add(vm);
        }
        return list;
    }

    /**
     * Rebuilds groupUserList with all members and returns a separate list of the same entries, so
     * a later rebuild that clears the field does not empty the caller's list.
     */
    public List<SearchResultInfo> initGroupUserRef(String kw,Boolean isAll) {
        List<SearchResultInfo> list = new ArrayList<>();
        List<SearchResultInfo> searchResultInfos = initUsers(false);
        list.addAll(searchResultInfos);
        return list;
    }


    /**
     * Clears and then drops four lists. Any list a caller still holds from an init method is
     * emptied too, since those methods return the field itself. The device, group-split and
     * group-cache fields are left untouched, and filters that read a dropped list then throw
     * NullPointerException.
     */
    public void clearAllList() {
        friendList.clear();
        groupList.clear();
        groupUserList.clear();
        officialList.clear();
        friendList = null;
        groupUserList = null;
        groupList = null;
        officialList = null;
    }

    /**
     * Rebuilds groupUserList for the two-string constructor: every member except userType 2 and
     * the current user, with userType 1 members moved to the front.
     */
    public List<SearchResultInfo> initAddAdminData() {
        groupUserList.clear();
        List<GroupUser> groupUserList = MTCoreData.getDefault().getAllGroupUsers(MTCoreData.getDefault().getUserid(), groupId);
        for (GroupUser GroupUser : groupUserList) {
            if (GroupUser.getUserType() == 2 || GroupUser.getFriendUserId().equals(MTCoreData.getDefault().getUserid())) {
                continue;
            }
            List<String> quanpinList = new ArrayList<>();
            List<String> initialsList = new ArrayList<>();
            List<String> chineseList = new ArrayList<>();
            SearchResultInfo searchResultInfo = new SearchResultInfo();

            if (GeneralUtils.isNullOrEmpty(GroupUser.getUserHeadId()) || GroupUser.getUserHeadType() == null || GeneralUtils.isNullOrEmpty(GroupUser.getUserHeadType().toString())) {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + 1 + ".png");
            } else if (GroupUser.getUserHeadType().equals(Messages.HeadType.CUSTOM.name())) {
                searchResultInfo.setIconUrl(String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, GroupUser.getUserHeadId()));
            } else {
                searchResultInfo.setIconUrl("file:///android_asset/avatar/" + (Integer.parseInt(GroupUser.getUserHeadId()) + 1) + ".png");
            }
            searchResultInfo.setType(0);
            searchResultInfo.setUserType(GroupUser.getUserType());
            searchResultInfo.setId(GroupUser.getFriendUserId());
            if(GeneralUtils.isNotNullOrEmpty(GroupUser.getGroupNickName())){
                searchResultInfo.setName(GroupUser.getGroupNickName());
                quanpinList.add(Unicode2Pinyin.getPinyins(GroupUser.getGroupNickName()));
                initialsList.addAll(firstLetterList(getFristLetter(GroupUser.getGroupNickName())));
                chineseList.add(GroupUser.getGroupNickName());
            }else {
                // Name fallback: group nickname; friend display name, or the member nickname when
                // the friend record is missing; the account nickname for the current user; the
                // member nickname; and finally a stored friend record.
                if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId())) {
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId());
                    if(GeneralUtils.isNotNull(friend)){
                        FriendInfoVM vm = new FriendInfoVM(friend);
                        if(GeneralUtils.isNotNull(vm)){
                            searchResultInfo.setName(vm.displayName());
                        }
                    }else if(GeneralUtils.isNotNull(GroupUser.getUserNickname())){
                        searchResultInfo.setName(GroupUser.getUserNickname());
                    }
                } else if (DataWatcher.getInstance().getUserId().equals(GroupUser.getFriendUserId())) {
                    Account account = MTCoreData.getDefault().findAccount(DataWatcher.getInstance().getUserId());
                    if(GeneralUtils.isNotNull(account)){
                        searchResultInfo.setName(account.getUserNickName());
                    }
                }else if(GeneralUtils.isNotNull(GroupUser.getUserNickname())){
                    searchResultInfo.setName(GroupUser.getUserNickname());
                }else{
                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId());
                    if(GeneralUtils.isNotNull(friend)){
                        FriendInfoVM vm = new FriendInfoVM(friend);
                        if(GeneralUtils.isNotNull(vm)){
                            searchResultInfo.setName(vm.displayName());
                        }
                    }
                }

            }

            if (MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId())) {
                Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), GroupUser.getFriendUserId());
                FriendInfoVM vm = new FriendInfoVM(friend);
                if(GeneralUtils.isNotNull(vm)) {
                    quanpinList.add(Unicode2Pinyin.getPinyins(vm.displayName()));
                    initialsList.addAll(firstLetterList(getFristLetter(vm.displayName())));
                    chineseList.add(vm.displayName());
                }
            }
            quanpinList.add(Unicode2Pinyin.getPinyins(GroupUser.getUserNickname()));
            initialsList.addAll(firstLetterList(getFristLetter(GroupUser.getUserNickname())));
            chineseList.add(GroupUser.getUserNickname());
            quanpinList.add(GroupUser.getUserName());
            searchResultInfo.setQuanpin(quanpinList);
            searchResultInfo.setInitials(initialsList);
            searchResultInfo.setChinese(chineseList);
            searchResultInfo.setNickName(GroupUser.getUserName());
            // Here userType 1 members move to the front; userType 2 members never reach this
            // point.
            if(searchResultInfo.getUserType() == 1){
                this.groupUserList.add(0,searchResultInfo);
            }else {
                this.groupUserList.add(searchResultInfo);
            }
        }
        return this.groupUserList;
    }

    /**
     * Filters the candidates left by initAddAdminData after stripping all whitespace and
     * lowercasing the key. An empty key gives an empty list.
     */
    public List<SearchResultInfo> getAddAdminFilter(String keyword) {
        List<SearchResultInfo> searchResultInfos = new ArrayList<>();

        if (GeneralUtils.isNullOrEmpty(keyword))
            return searchResultInfos;
        keyword = keyword.replaceAll("\\s*", "");
        keyword = keyword.toLowerCase();
        List<SearchResultInfo> resultlist1 = new ArrayList<>();

        List<SearchResultInfo> resultlist2 = getFilteAll(keyword, groupUserList);
        searchResultInfos.addAll(resultlist2);

        return searchResultInfos;
    }


}
