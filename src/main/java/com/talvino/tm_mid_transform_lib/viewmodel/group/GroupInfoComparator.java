package com.talvino.tm_mid_transform_lib.viewmodel.group;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

/**
 * Orders groups by display name using pinyin. If the comparison throws, the two compare as equal.
 */
public class GroupInfoComparator implements Comparator<GroupInfoVM> {

    @Override
    public int compare(GroupInfoVM lhs, GroupInfoVM rhs) {
        try {
            return PinyinComparator.compareByDisplayName(lhs.getGroupName(), rhs.getGroupName());
        } catch (Exception ex) {
            return 0;
        }
    }
}
