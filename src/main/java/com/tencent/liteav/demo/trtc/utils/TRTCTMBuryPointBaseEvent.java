/*
 * Lets the host app receive click events, with optional type and param, and page events.
 */
package com.tencent.liteav.demo.trtc.utils;

/**
 * 埋点事件，由接入方实现
 */
public interface TRTCTMBuryPointBaseEvent {

    void onTMClickEvent(String eventId);

    void onTMClickEvent(String eventId, String type, String param);

    void onTMActivityEvent(String pageId);
}
