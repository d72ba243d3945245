/*
 * Callback contract reporting audio load failure by path, or success with the loaded AudioBean,
 * without any list position or holder.
 */
package com.talvino.inner.util.merge.impl;

import com.talvino.inner.testben.AudioBean;

/**
 * 描    述：语音回调接口-合并消息
 */
public interface MergeAudioDownloadCallBack {

	void downloadAudioFail(String failPath);

	void showAudioSuccess(AudioBean audioBean);

}
