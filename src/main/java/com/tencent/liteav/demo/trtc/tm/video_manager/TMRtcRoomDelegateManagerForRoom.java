/*
 * Holds, in a single shared instance, a room event delegate, a user-list event delegate and a
 * TRTCTMBuryPointBaseEvent object, so that separate parts of the program can reach them. Setters
 * replace the stored reference, and getters may return null before a setter runs or after a
 * destroy call. destroy clears both delegates but keeps the TRTCTMBuryPointBaseEvent object;
 * destroyUserListener clears only the user-list delegate.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMRtcUserListEventDelegate;
import com.tencent.liteav.demo.trtc.utils.TRTCTMBuryPointBaseEvent;

/**
 * 保存房间事件 delegate、用户列表事件 delegate 与埋点事件的单例
 */

public class TMRtcRoomDelegateManagerForRoom {
    private TMRtcCloudRoomEventDelegate delegate;
    private TMRtcUserListEventDelegate userListEventDelegate;
    private TRTCTMBuryPointBaseEvent buryPointBaseEvent;
    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance once, lazily and thread-safely.
     */
    private static class SingletonHolder {
        private static TMRtcRoomDelegateManagerForRoom instance = new TMRtcRoomDelegateManagerForRoom();
    }

    public static TMRtcRoomDelegateManagerForRoom getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * The constructor is public, so instances created with new are separate from the one
     * getInstance returns.
     */
    public TMRtcRoomDelegateManagerForRoom() {}

    public TMRtcCloudRoomEventDelegate getDelegate() {
        return delegate;
    }

    public TMRtcUserListEventDelegate getUserListEventDelegate() {
        return userListEventDelegate;
    }

    public void setUserListEventDelegate(TMRtcUserListEventDelegate userListEventDelegate) {
        this.userListEventDelegate = userListEventDelegate;
    }

    public void setDelegate(TMRtcCloudRoomEventDelegate listener) {
        this.delegate = listener;
    }

    public TRTCTMBuryPointBaseEvent getBuryPointBaseEvent() {
        return buryPointBaseEvent;
    }

    public void setBuryPointBaseEvent(TRTCTMBuryPointBaseEvent buryPointBaseEvent) {
        this.buryPointBaseEvent = buryPointBaseEvent;
    }

    /**
     * The null checks are not needed for the result; both delegate fields end up null either way.
     */
    public void destroy(){
        if(delegate != null){
            delegate = null;
        }
        if(userListEventDelegate != null){
            userListEventDelegate = null;
        }
    }
    public void destroyUserListener(){
        if(userListEventDelegate != null){
            userListEventDelegate = null;
        }
    }


}
