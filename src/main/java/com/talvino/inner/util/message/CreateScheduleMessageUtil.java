/*
 * Strips text emoticon names out of message content or out of a title, so the result can serve as
 * a schedule title. Both methods read the emoticon name list from ExpressionsUtils. They remove
 * every occurrence of each non-empty name in turn and return early once the text becomes empty.
 */
package com.talvino.inner.util.message;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;

/**
 * 描    述：message信息处理类
 */
public class CreateScheduleMessageUtil {

    /**
     * 过滤掉消息内容中的文字表情
     */
    public static String getCreatScheduleTitle(MessageInfo messageInfo) {
        //返回整合后的内容
        String formatContent = MessageUtils.getMemberFilterString(messageInfo);
        String[] str = ExpressionsUtils.getExpressionsImgNames();
        for (int i = 0; i < str.length; i++) {
            // Checked before each name, so null or empty content is returned as is; with an empty
            // name list the loop never runs and the content comes back unchanged.
            if (GeneralUtils.isNullOrEmpty(formatContent)) {
                return formatContent;
            }
            if (GeneralUtils.isNotNullOrEmpty(str[i]) && formatContent.contains(str[i])) {
                // replace removes all occurrences at once, e.g. content "xAyA" with name "A"
                // becomes "xy".
                formatContent = formatContent.replace(str[i], "");
            }
        }
        return formatContent;
    }

    /**
     * 过滤掉标题中的文字表情
     */
    public static String handleCreateScheduleTitle(String title) {
        String[] str = ExpressionsUtils.getExpressionsImgNames();
        // The StringBuilder constructor throws NullPointerException on a null title, so unlike
        // getCreatScheduleTitle this method needs a non-null input.
        StringBuilder formatTitle = new StringBuilder(title);
        for (int i = 0; i < str.length; i++) {
            if (GeneralUtils.isNullOrEmpty(formatTitle.toString())) {
                //整合的内容为空
                return formatTitle.toString();
            }
            if (GeneralUtils.isNotNullOrEmpty(str[i]) && formatTitle.toString().contains(str[i])) {
                // A new builder is made from the replaced string; the early-empty check above then
                // sees the shortened text on the next name.
                formatTitle = new StringBuilder(formatTitle.toString().replace(str[i], ""));
            }
        }
        return formatTitle.toString();
    }


}
