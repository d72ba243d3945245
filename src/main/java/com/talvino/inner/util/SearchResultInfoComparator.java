/*
 * Orders search results by the first letter of each display name, taking the alias, else the
 * nickname, else the name, with null or empty values skipped. FirstLetterUtil.first() produces the
 * letter, and the two letters compare as strings, so "A" sorts before "B".
 */
package com.talvino.inner.util;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.bean.chating.SearchResultInfo;

import java.util.Comparator;

//拓展Comparator 排序
public class SearchResultInfoComparator implements Comparator<SearchResultInfo> {
    public int compare(SearchResultInfo arg0, SearchResultInfo arg1) {
        // 升序

        try {
            String userName0;
            String userName1;
            String name0 = GeneralUtils.isNotNullOrEmpty(arg0.getUserAlias()) ? arg0.getUserAlias() : (GeneralUtils.isNotNullOrEmpty(arg0.getNickName()) ? arg0.getNickName() : arg0.getName());
            userName0 = name0;
            String name1 = GeneralUtils.isNotNullOrEmpty(arg1.getUserAlias()) ? arg1.getUserAlias() : (GeneralUtils.isNotNullOrEmpty(arg1.getNickName()) ? arg1.getNickName() : arg1.getName());
            userName1 = name1;
            String firstUserName0 = FirstLetterUtil.first(userName0);
            String firstUserName1 = FirstLetterUtil.first(userName1);
            // Entries with a null key sort after all others and count as equal to each other.
            if (firstUserName0 != null && firstUserName1 != null) {
                // compareTo can return any int; only its sign is kept, so "C" against "A" yields a
                // positive value, which becomes 1.
                int flag = firstUserName0.compareTo(firstUserName1);
                if (flag > 0) {
                    return 1;
                } else if (flag < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return firstUserName0 == null ? (firstUserName1 == null ? 0 : 1) : -1;//特殊字符排在最后，不报错
            }
        } catch (Exception e) {
            // Any exception while reading the names makes the two equal.
            return 0;
        }

    }
}
