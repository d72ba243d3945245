/*
 * Builds a lowercase initials string from the pinyin of Chinese characters and from ASCII letters
 * and digits.
 */
package com.talvino.inner.util;

import com.zennoza.tm.tminner.utility.Unicode2Pinyin;

import java.util.Locale;

/**
 * 取字符串的拼音首字母
 */
public class FirstLetterUtil {

    /**
     * 汉字取拼音首字母, 字母和数字原样保留(小写), 其他字符跳过. 例如 "Bob 李" 得到 "bobl".
     * 空串, null 或只有其他字符时返回 null.
     */
    public static String first(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Unicode2Pinyin.isChinese(c)) {
                String pinyin = Unicode2Pinyin.getPinyins(String.valueOf(c));
                // If no pinyin is found, the character adds nothing.
                if (pinyin.length() > 0) {
                    sb.append(pinyin.charAt(0));
                }
            } else if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        // Locale.ENGLISH avoids locale-specific case mappings, such as the Turkish dotless i.
        return sb.length() == 0 ? null : sb.toString().toLowerCase(Locale.ENGLISH);
    }
}
