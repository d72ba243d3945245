package com.talvino.inner.biz.album.event;

/**
 * 切换到第 position 个相册文件夹(EventBus 事件)
 */
public class EventSwapDirectory {
    private final int position;

    public EventSwapDirectory(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
