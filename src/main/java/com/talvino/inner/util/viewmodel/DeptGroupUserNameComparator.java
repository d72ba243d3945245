package com.talvino.inner.util.viewmodel;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

public class DeptGroupUserNameComparator implements Comparator<CreateDeptFriendInfoVm> {

    @Override
    public int compare(CreateDeptFriendInfoVm o1, CreateDeptFriendInfoVm o2) {
        try {
            // Sorts by pinyin order of display names. Any exception makes the two equal.
            return PinyinComparator.compareByDisplayName(o1.getDisplayname(), o2.getDisplayname());
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
