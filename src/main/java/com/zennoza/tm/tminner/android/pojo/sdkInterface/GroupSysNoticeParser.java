package com.zennoza.tm.tminner.android.pojo.sdkInterface;

import android.text.SpannableString;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

/**
 * 消息内容解析 (由 MTSDKCore 设置)
 */
public interface GroupSysNoticeParser {

    String parse(MessageInfo message);

    SpannableString handlerExpression(String content);

    String parsePicAndText(MessageInfo message);
}
