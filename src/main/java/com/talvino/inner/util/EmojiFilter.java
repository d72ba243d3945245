/*
 * Classifies a single UTF-16 char as emoji-like for length counting.
 */
package com.talvino.inner.util;

/**
 * 表情字符判断: 计算输入长度时表情按 4 个字节算.
 */
public class EmojiFilter {

    /**
     * 是否是表情字符: 代理对(增补平面的表情)、杂项符号与装饰符号、变体选择符和零宽连接符
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // Works on one UTF-16 unit, so each half of a surrogate pair is true on its own. A scan
        // over a string counts a supplementary emoji twice.
        return Character.isSurrogate(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x203C || codePoint == 0x2049
                || codePoint == 0x200D || codePoint == 0xFE0F
                || codePoint == 0x20E3;
    }
}
