/*
 * Compares two names by the pinyin strings Unicode2Pinyin.getPinyins returns, lowercased with the
 * English locale so case is ignored.
 */
package com.zennoza.tm.tminner.utility;

import java.util.Locale;

/**
 * 按显示名的拼音排序
 */
public class PinyinComparator {

    public static int compareByDisplayName(String name1, String name2) {
        String pinyin1 = Unicode2Pinyin.getPinyins(name1).toLowerCase(Locale.ENGLISH);
        String pinyin2 = Unicode2Pinyin.getPinyins(name2).toLowerCase(Locale.ENGLISH);
        return pinyin1.compareTo(pinyin2);
    }
}
