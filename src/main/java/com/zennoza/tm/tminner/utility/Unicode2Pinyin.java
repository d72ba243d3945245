package com.zennoza.tm.tminner.utility;

import android.content.Context;

import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.util.GeneralUtils;

import java.io.InputStream;
import java.util.Properties;

public class Unicode2Pinyin {

    /**
     * Equals the number of code points from MMI_UNICODE_ISN_START to MMI_UNICODE_ISN_END inclusive
     * (0x9fa5 - 0x4e00 + 1).
     */
    static final int MMI_CHINESE_NUM       = 20902;
    static final int MMI_UNICODE_ISN_START = 0x4e00;
    static final int MMI_UNICODE_ISN_END   = 0x9fa5;

    private static String[] pinyinTable    = null;

    /**
     * 载入拼音库，该库中 pinyinTable 与 汉字 在Unicode码排列顺序上一致，故可以通过unicode码获取对应的 拼音 .
     * 
     * @param context
     */
    public static synchronized void loadProperties(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets()
                .open("Pinyin.properties")) {
            properties.load(in);
            // The PinyinTable value is stripped of quotes and spaces and split on commas, so entry
            // i is the pinyin of code point 0x4e00 + i. If the asset or key is missing, the
            // exception is logged and the previous table stays.
            String content_str = ((String) properties.get("PinyinTable"))
                    .replace("\"", "").replace(" ", "");
            pinyinTable = content_str.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得字符串拼音，只有对汉字才进行拼音转换，其他原样返回.
     * 
     * @param str
     * @return
     */
    public static synchronized String getPinyins(String str) {
        if (GeneralUtils.isNull(str))
            return "";
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();
        int flag;
        for (char c : chars) {
            flag = (int) c;
            // For example, 中 is U+4E2D and is read from index 0x2D (45). Syllables are joined with
            // no separator.
            if (flag >= MMI_UNICODE_ISN_START && flag <= MMI_UNICODE_ISN_END)
                sb.append(pinyinTable[flag - MMI_UNICODE_ISN_START]);
            else
                sb.append((char) flag);
        }
        return sb.toString();
    }

    public static synchronized String getPinyinsForVague(String str) {
        // Only strings made entirely of characters in the range are converted; any other string,
        // including the empty one, is returned unchanged.
        if (!str.matches("[\\u4e00-\\u9fa5]+")) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();
        int flag;
        for (char c : chars) {
            flag = c;
            if (flag >= MMI_UNICODE_ISN_START && flag <= MMI_UNICODE_ISN_END) {
                if (pinyinTable != null) {
                    sb.append(pinyinTable[flag - MMI_UNICODE_ISN_START]);
                } else {
                    // If loading still leaves no table, the character is dropped instead of
                    // copied.
                    loadProperties(MTSDKCore.getDefault().getAppContext());
                    if (pinyinTable != null) {
                        sb.append(pinyinTable[flag - MMI_UNICODE_ISN_START]);
                    }
                }
            } else {
                sb.append((char) flag);
            }
        }
        return sb.toString();
    }

    /**
     * 字符串转换unicode
     */
    public static String string2Unicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {

            // 取出每一个字符
            char c = string.charAt(i);

            // 转换为unicode
            unicode.append("\\u" + Integer.toHexString(c));
        }

        return unicode.toString();
    }

    /**
     * unicode 转字符串
     */
    public static String unicode2String(String unicode) {

        StringBuffer string = new StringBuffer();

        String[] hex = unicode.split("\\\\u");

        for (int i = 1; i < hex.length; i++) {

            // 转换出每一个代码点
            int data = Integer.parseInt(hex[i], 16);

            // 追加成string
            string.append((char) data);
        }

        return string.toString();
    }
    
    public static boolean isChinese(char c) {
    	return c >= 0x4E00 &&  c <= 0x9FA5;// 根据字节码判断  
    }
}
