/*
 * Wraps one FriendGroup record and its list of FriendInfoVM entries for data binding. Group fields
 * are read straight from the record, except that three reserved group names are swapped for fixed
 * display labels. The online-count text is rebuilt from each friend's getStatus every time it is
 * read. After friends' online state changes, callers use changeShowStatusNum so bound views
 * re-read that text; setFriendGroup refreshes every bound property.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.friend;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.FriendGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendGroupsVM extends BaseObservable implements AbstractModel {

    private FriendGroup friendGroup = null;
    private List<FriendInfoVM> friendsList = new ArrayList<>();
    /**
     * Only holds the last value computed by getShowStatusNum; nothing else reads it.
     */
    private String showStatusNum;

    public FriendGroupsVM(FriendGroup friendGroup) {
        this.friendGroup = friendGroup;
    }

    @Bindable
    public String getShowStatusNum() {
        // Recomputes on every read, so the binding refreshed by changeShowStatusNum always sees
        // the current counts.
        return showStatusNum = showFriendsStatusNum();
    }

    public FriendGroup getFriendGroup() {
        return friendGroup;
    }

    public List<FriendInfoVM> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(List<FriendInfoVM> friendsList) {
        this.friendsList = friendsList;
    }

    /**
     * Counts friends whose getStatus is true against the list size. With three friends of whom two
     * are online the result is "2/3"; a null or empty list gives "0/0".
     */
    public String showFriendsStatusNum() {
        int number = 0;
        if (friendsList != null && friendsList.size() > 0) {
            for (FriendInfoVM friend : friendsList) {
                if (friend.getStatus()) {
                    number++;
                }
            }
            return number + "/" + friendsList.size();
        }
        return "0/0";
    }

    /**
     * Removes only the first friend whose friendUserId matches, from this list and through
     * MTCoreData's default instance. Returns false when the list is null or nothing matches.
     */
    public boolean deleteFriend(final String friendUserId) {
        if (GeneralUtils.isNull(friendsList)) {
            return false;
        }
        for (FriendInfoVM friendInfo : friendsList) {
            if (friendInfo.getFriend().getFriendUserId().equals(friendUserId)) {
                // Returning right after the removal keeps the for-each loop from advancing over a
                // changed list, which would throw ConcurrentModificationException.
                friendsList.remove(friendInfo);
                MTCoreData.getDefault().deleteFriend(friendUserId);
                return true;
            }
        }
        return false;
    }

    public void setFriendGroup(FriendGroup friendGroup) {
        this.friendGroup = friendGroup;
        // BR._all tells the binding to re-read every @Bindable getter, since all of them derive
        // from the group record.
        notifyPropertyChanged(BR._all);
    }

    public boolean addNewFriend(FriendInfoVM newFriend) {
        if (GeneralUtils.isNull(friendsList)) {
            return false;
        }
        friendsList.add(newFriend);
        return true;
    }


    /**
     * The stored names "default", "stranger" and "blacklist" map to fixed labels; any other name
     * is shown as stored.
     */
    @Bindable
    public String getFriendGroupName() {
        String groupname = friendGroup.getFriendGroupName();
        if (groupname.equals("default")) {
            return "我的好友";
        } else if (groupname.equals("stranger")) {
            return "陌生人";
        } else {
            return groupname.equals("blacklist") ? "黑名单" : groupname;
        }
    }

    @Bindable
    public String getFriendGroupId() {
        return friendGroup.getFriendGroupId();
    }

    @Bindable
    public long getFriendGroupType() {
        return friendGroup.getFriendGroupType();
    }

    @Bindable
    public String getUserId() {
        return friendGroup.getUserId();
    }

    /**
     * Sorts the held list in place. When GeneralUtils.isNotNull rejects the passed comparator,
     * FriendInfoComparator's pinyin display-name order is used instead.
     */
    public void sort(Comparator<FriendInfoVM> comparator) {
        FriendInfoComparator infoComparator = new FriendInfoComparator();
        if (!GeneralUtils.isNotNull(comparator)) {
            comparator = infoComparator;
        }
        Collections.sort(friendsList, comparator);
    }

    /**
     * Call this after friends' online state changes, so the bound count text is recomputed through
     * getShowStatusNum.
     */
    public void changeShowStatusNum() {
        notifyPropertyChanged(BR.showStatusNum);
    }
}
