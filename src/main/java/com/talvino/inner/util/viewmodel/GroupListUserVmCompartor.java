package com.talvino.inner.util.viewmodel;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

public class GroupListUserVmCompartor implements Comparator<GroupListUserVm> {
    @Override
    public int compare(GroupListUserVm o1, GroupListUserVm o2) {
        try {
            // Orders by displayName using pinyin ordering. Any exception makes the two equal.
            return PinyinComparator.compareByDisplayName(o1.displayName(), o2.displayName());
        } catch (Exception e) {
            return 0;
        }
    }
}
