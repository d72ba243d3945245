/*
 * Callback contract that reports each image load's start, failure or success by its index.
 */
package com.talvino.inner.activity.chat.impl;

public interface LoadImageCallback
{
    void loadStart(int index);

    void loadImageFail(int index);

    void loadImageSuccess(int index, String path);
}
