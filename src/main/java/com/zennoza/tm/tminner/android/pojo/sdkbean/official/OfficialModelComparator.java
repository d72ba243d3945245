/*
 * Orders official account models by display name using PinyinComparator, for
 * AllOfficialInfoModel's default sort.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.official;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

/**
 * 按公众儿名称的拼音排序
 */


public class OfficialModelComparator implements Comparator<OfficialInfoModel> {

    /**
     * If comparing the names throws, the two compare as equal.
     */
    @Override
    public int compare(OfficialInfoModel lhs, OfficialInfoModel rhs) {
        try {
            // getOfficialName reads the nickname from each model's account info and caches it on
            // the model.
            String str1 = lhs.getOfficialName();
            String str2 = rhs.getOfficialName();
            return PinyinComparator.compareByDisplayName(str1, str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
