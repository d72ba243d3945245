/*
 * Checks the order SearchResultInfoComparator gives to search results. The first test sorts four
 * results whose shown name comes from an alias, a nickname or only a name, and compares the ids in
 * sorted order. The second test compares one pair directly. The pinyin table is loaded before each
 * test because the Chinese nickname and alias are compared by their letters.
 */
package com.talvino.inner.util;

import static org.junit.Assert.assertEquals;

import com.talvino.inner.bean.chating.SearchResultInfo;
import com.zennoza.tm.tminner.utility.Unicode2Pinyin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search results sort by the pinyin first letters (FirstLetterUtil) of their shown name: the alias,
 * else the nickname, else the name.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultInfoComparatorTest {

    @Before
    public void loadPinyinTable() {
        // Runs before every test so the Chinese nickname and alias in the first test can be turned
        // into the letters the inline comments give.
        Unicode2Pinyin.loadProperties(RuntimeEnvironment.getApplication());
    }

    private static SearchResultInfo info(String id, String name, String nickName, String alias) {
        SearchResultInfo info = new SearchResultInfo();
        info.setId(id);
        info.setName(name);
        info.setNickName(nickName);
        info.setUserAlias(alias);
        return info;
    }

    private static List<String> ids(List<SearchResultInfo> list) {
        List<String> ids = new ArrayList<>();
        for (SearchResultInfo info : list) {
            ids.add(info.getId());
        }
        return ids;
    }

    @Test
    public void sortsByFirstLettersOfAliasThenNicknameThenName() {
        // The keys in play are bob, ls, w and zs, which sort as bob, li, wang, zhang. li's alias
        // decides its place, not its nickname Zed.
        List<SearchResultInfo> list = new ArrayList<>(Arrays.asList(
                info("zhang", "zs", "\u5f20\u4e09", null),   // nickname in Chinese: "zs"
                info("wang", "w", "Wang", null),
                info("li", "ls", "Zed", "\u674e\u56db"),     // alias wins over the nickname: "ls"
                info("bob", "Bob", null, null)));            // only a name: "bob"

        Collections.sort(list, new SearchResultInfoComparator());

        assertEquals(Arrays.asList("bob", "li", "wang", "zhang"), ids(list));
    }

    @Test
    public void namesWithoutLettersSortLast() {
        // A result of 1 puts the first argument after the second, so the name made only of symbols
        // sorts behind Bob.
        assertEquals(1, new SearchResultInfoComparator().compare(info("a", "***", null, null), info("b", "Bob", null, null)));
    }
}
