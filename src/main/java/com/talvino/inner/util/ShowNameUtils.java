/*
 * Builds the name to show for accounts, friends, group members and search results. A friend's
 * remark or a member's group nickname wins when non-empty; otherwise aliasAndNick combines alias,
 * nickname and user name. showNameWithoutUserAlias instead looks the user up in MTCoreData. Null
 * inputs give an empty string.
 */
package com.talvino.inner.util;

import com.talvino.inner.bean.chating.SearchResultInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.GroupUser;

/**
 * 显示名规则: 备注(好友备注或群昵称) > 别名(与昵称不同时附带昵称) > 昵称 > 账号名
 */
public class ShowNameUtils {

    /**
     * 当前账号的显示名: 别名(昵称) > 昵称 > 账号名
     */
    public static String showAccountName(Account account) {
        if (account == null) {
            return "";
        }
        return aliasAndNick(account.getUserAlias(), account.getUserNickName(), account.getUserName());
    }

    /**
     * 好友: 备注 > 别名(昵称) > 昵称 > 账号名
     */
    public static String showNameWithRemark(Friend friend) {
        if (friend == null) {
            return "";
        }
        // A remark wins outright, even if alias or nickname are set.
        if (GeneralUtils.isNotNullOrEmpty(friend.getRemark())) {
            return friend.getRemark();
        }
        return showNameWithoutRemark(friend);
    }

    /**
     * 群成员: 群昵称 > 别名(昵称) > 昵称 > 账号名
     */
    public static String showNameWithRemark(GroupUser groupUser) {
        if (groupUser == null) {
            return "";
        }
        if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
            return groupUser.getGroupNickName();
        }
        return showNameWithoutRemarkAndNickName(groupUser);
    }

    /**
     * 好友, 不看备注: 别名(昵称) > 昵称 > 账号名
     */
    public static String showNameWithoutRemark(Friend friend) {
        if (friend == null) {
            return "";
        }
        return aliasAndNick(friend.getUserAlias(), friend.getUserNickName(), friend.getUserName());
    }

    /**
     * 群成员, 不看群昵称: 别名(昵称) > 昵称 > 账号名
     */
    public static String showNameWithoutRemarkAndNickName(GroupUser groupUser) {
        if (groupUser == null) {
            return "";
        }
        return aliasAndNick(groupUser.getUserAlias(), groupUser.getUserNickname(), groupUser.getUserName());
    }

    /**
     * 搜索结果, 不看群昵称: 别名(昵称) > 昵称 > 名称
     */
    public static String showNameWithoutGroupNickName(SearchResultInfo info) {
        if (info == null) {
            return "";
        }
        return aliasAndNick(info.getUserAlias(), info.getNickName(), info.getName());
    }

    /**
     * 按用户 ID 取昵称(不带别名): 自己取当前账号, 好友取好友信息; 都没有时返回用户 ID
     */
    public static String showNameWithoutUserAlias(String userId) {
        if (GeneralUtils.isNullOrEmpty(userId)) {
            return "";
        }
        String nick = null;
        String name = null;
        // The current user's own ID is resolved from the account table, not the friend list.
        if (userId.equals(MTCoreData.getDefault().getUserid())) {
            Account account = MTCoreData.getDefault().findAccount(userId);
            if (account != null) {
                nick = account.getUserNickName();
                name = account.getUserName();
            }
        } else {
            // Friend lookup is keyed by the current user plus the target ID; a non-friend gives
            // null and falls through.
            Friend friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), userId);
            if (friend != null) {
                nick = friend.getUserNickName();
                name = friend.getUserName();
            }
        }
        if (GeneralUtils.isNotNullOrEmpty(nick)) {
            return nick;
        }
        if (GeneralUtils.isNotNullOrEmpty(name)) {
            return name;
        }
        // Unknown users show their raw ID.
        return userId;
    }

    private static String aliasAndNick(String alias, String nick, String userName) {
        if (GeneralUtils.isNotNullOrEmpty(alias)) {
            // For example, alias "Al" with nick "Bob" gives "Al(Bob)", alias "Bob" with nick "Bob"
            // gives "Bob", and no alias with nick "Bob" gives "Bob".
            if (GeneralUtils.isNotNullOrEmpty(nick) && !alias.equals(nick)) {
                return alias + "(" + nick + ")";
            }
            return alias;
        }
        if (GeneralUtils.isNotNullOrEmpty(nick)) {
            return nick;
        }
        // Without alias or nickname, the user name is used, and a null user name gives "".
        return userName == null ? "" : userName;
    }
}
