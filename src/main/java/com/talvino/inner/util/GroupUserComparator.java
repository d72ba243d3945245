/*
 * Orders group members by the pinyin of their display name, as chosen by
 * ShowNameUtils.showNameWithRemark.
 */
package com.talvino.inner.util;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

import greendao.gen.GroupUser;

/**
 * 群成员按显示名(群昵称 > 别名(昵称) > 昵称 > 账号名)的拼音排序
 */
public class GroupUserComparator implements Comparator<GroupUser> {
    @Override
    public int compare(GroupUser o1, GroupUser o2) {
        // Any exception makes the pair compare equal, so one bad entry does not abort the sort.
        try {
            return PinyinComparator.compareByDisplayName(ShowNameUtils.showNameWithRemark(o1), ShowNameUtils.showNameWithRemark(o2));
        } catch (Exception e) {
            return 0;
        }
    }
}
