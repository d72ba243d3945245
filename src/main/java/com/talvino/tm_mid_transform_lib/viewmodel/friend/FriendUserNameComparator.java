package com.talvino.tm_mid_transform_lib.viewmodel.friend;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

/**
 * Orders raw names in pinyin order. An exception makes the first argument sort first.
 */
public class FriendUserNameComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        try {
            return PinyinComparator.compareByDisplayName(o1, o2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
