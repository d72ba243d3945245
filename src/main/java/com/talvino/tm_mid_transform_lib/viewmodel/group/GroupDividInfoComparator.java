package com.talvino.tm_mid_transform_lib.viewmodel.group;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

/**
 * Orders divides by display name using pinyin. If the comparison throws, the two compare as equal.
 */
public class GroupDividInfoComparator implements Comparator<GroupDivideVM> {
    @Override
    public int compare(GroupDivideVM lhs, GroupDivideVM rhs) {
        try {
            return PinyinComparator.compareByDisplayName(lhs.divideName(), rhs.divideName());
        } catch (Exception ex) {
            return 0;
        }
    }
}
