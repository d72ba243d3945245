package com.talvino.tm_mid_transform_lib.viewmodel.friend;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

/**
 * Orders raw names in pinyin order. An exception falls back to plain string order, nulls first.
 */
public class FriendUserNameComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        try {
            return PinyinComparator.compareByDisplayName(o1, o2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        return o1.compareTo(o2);
    }
}
