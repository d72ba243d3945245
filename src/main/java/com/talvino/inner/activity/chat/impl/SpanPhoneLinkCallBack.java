/*
 * Callback contract that reports a tapped message link as a type code and its text.
 */
package com.talvino.inner.activity.chat.impl;

public interface SpanPhoneLinkCallBack
{
    void msgLinkType(int type,String text);
}
