/*
 * Callback contract for labelled message text: rendering several spanned lines into a layout, and
 * handling a tap on one label.
 */
package com.talvino.inner.activity.chat.impl;

import android.content.Context;
import android.text.SpannableString;
import android.widget.LinearLayout;

import java.util.List;

public interface SpanTextCallBack
{
    void msgLableMore(Context context, LinearLayout llMsgText, List<SpannableString> contents);
    /**
     * Passes the tapped label's type, text, chat id, label and clicked text in one call.
     */
    void msgLableByType(int type, String text, String chatId, String label,String clickTxt);
}
