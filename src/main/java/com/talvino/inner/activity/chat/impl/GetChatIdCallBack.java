/*
 * Callback contract for chat input events: text changes, link URL lookups and starting an
 * at-search.
 */
package com.talvino.inner.activity.chat.impl;

public interface GetChatIdCallBack
{
    public void onTextChanged();

    public void onLinkUrlSearch(String url);

    public void startAtSearch();
}
