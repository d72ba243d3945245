// Stand-in for GSYVideoPlayer's GSYSampleCallBack (the SDK is not served): a VideoAllCallBack that does nothing.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }
}
