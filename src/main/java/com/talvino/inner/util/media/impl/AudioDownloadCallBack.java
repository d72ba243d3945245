/*
 * Callback contract reporting whether an audio item at a list position loaded, carrying its read
 * status and, on success, the adapter row holder.
 */
package com.talvino.inner.util.media.impl;

import com.talvino.inner.biz.chat.adapter.MessageListAdapter;
import com.talvino.inner.testben.AudioBean;

/**
 * 描    述：音频回调接口
 */
public interface AudioDownloadCallBack {

	void downloadAudioFail(String failPath, boolean isReadStatus, int position);

	void showAudioSuccess(boolean isReadStatus, int position, AudioBean audioBean, MessageListAdapter.ViewHolder holder);

}
