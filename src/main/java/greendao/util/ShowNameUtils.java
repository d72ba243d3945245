package greendao.util;

import greendao.gen.Account;
import greendao.gen.Friend;
import greendao.gen.GroupUser;

/**
 * 显示名称: 备注 > 别名(昵称) > 昵称 > 用户名
 */
public class ShowNameUtils {

    /**
     * 别名与昵称不同时显示 "别名(昵称)", 否则依次取昵称、用户名
     */
    private static String aliasNickOrName(String alias, String nickName, String userName) {
        if (GeneralUtils.isNotNullOrEmpty(alias)) {
            if (GeneralUtils.isNotNullOrEmpty(nickName) && !alias.equals(nickName)) {
                return alias + "(" + nickName + ")";
            }
            return alias;
        }
        if (GeneralUtils.isNotNullOrEmpty(nickName)) {
            return nickName;
        }
        return userName;
    }

    public static String showNameWithRemark(Friend friend) {
        if (GeneralUtils.isNotNullOrEmpty(friend.getRemark())) {
            return friend.getRemark();
        }
        return aliasNickOrName(friend.getUserAlias(), friend.getUserNickName(), friend.getUserName());
    }

    /**
     * 群成员: 群昵称 > 别名(昵称) > 昵称 > 用户名
     */
    public static String showNameWithRemark(GroupUser groupUser) {
        if (GeneralUtils.isNotNullOrEmpty(groupUser.getGroupNickName())) {
            return groupUser.getGroupNickName();
        }
        return aliasNickOrName(groupUser.getUserAlias(), groupUser.getUserNickname(), groupUser.getUserName());
    }

    public static String showAccountName(Account account) {
        return aliasNickOrName(account.getUserAlias(), account.getUserNickName(), account.getUserName());
    }
}
