package com.talvino.tm_mid_transform_lib.viewmodel.friend;

import com.zennoza.tm.tminner.utility.PinyinComparator;
import com.prirator.android.lib.capability.log.L;

import java.util.Comparator;

/**
 * Orders by displayName in pinyin order. If that comparison throws, the error is logged and the
 * two are ordered by identity hash code.
 */
public class FriendInfoComparator implements Comparator<FriendInfoVM> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public int compare(FriendInfoVM friendInfo1, FriendInfoVM friendInfo2) {
        if (friendInfo1 == friendInfo2) {
            // 对同一个元素的比较。只在List中存在两个引用指向同一个元素，即同一元素比较的情况下。
            return 0;
        }
        try {
            return PinyinComparator.compareByDisplayName(friendInfo1.displayName(), friendInfo2.displayName());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return Integer.compare(System.identityHashCode(friendInfo1), System.identityHashCode(friendInfo2));
    }
}
