/*
 * Receives the current page total so the page indicator can redraw its dots.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

/**
 * 分页数量变化，更新指示点
 */
public interface DotStatusListener {

    void notifyAddDot(int total);
}
