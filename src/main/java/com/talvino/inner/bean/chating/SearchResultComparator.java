package com.talvino.inner.bean.chating;

import com.zennoza.tm.tminner.utility.PinyinComparator;
import com.prirator.android.lib.capability.log.L;

import java.util.Comparator;

/**
 * 搜索comparator
 */
public class SearchResultComparator implements Comparator<SearchResultInfo> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public int compare(SearchResultInfo person1, SearchResultInfo person2) {
        try {
            // Orders by display name through PinyinComparator. Any exception is logged and the
            // call returns 0.
            return PinyinComparator.compareByDisplayName(person1.getName(), person2.getName());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return 0;
    }
}
