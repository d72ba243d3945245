/*
 * Callback contract for the stages of a detailed image load and its outcome.
 */
package com.talvino.inner.activity.chat.impl;

public interface LoadImageDetailCallBack
{
    void showLoadPic();

    void showSaveText();

    void loadSuccess(boolean canEdit, String path);

    void loadFailed();
}
