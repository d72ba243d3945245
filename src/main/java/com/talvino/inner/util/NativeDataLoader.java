/*
 * Runs friend-group lookups on a three-thread pool and hands the results back to the main thread,
 * where callbacks update native views by list position. A caller passes a position, a
 * FriendGroupsVM and a FriendGroupLoadCallBack to asynLoadFriendGroupData. A worker reads the
 * group's name and status and packs each into a Bundle on a Message: what selects the kind, arg1
 * holds the position and obj holds the callback. LoadHandler unpacks these on the main looper. The
 * singleton owns the pool and handler; after release the next getInstance builds fresh ones, while
 * stopNow alone leaves the instance with a shut-down pool that accepts no new work.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvino.inner.application.TMApplication;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:加载native视图的数据
 */
public class NativeDataLoader {

    public static final String TAG = NativeDataLoader.class.getSimpleName();
    private volatile static NativeDataLoader mInstance;
    /**
     * Message kinds that LoadHandler switches on; the two group kinds are posted by the process
     * methods below, and the other four are unpacked for FriendDataLoadCallBack.
     */
    private static final int WHAT_LOAD_GROUP_NAME = 101;
    private static final int WHAT_LOAD_GROUP_STATUS = 102;
    private static final int WHAT_LOAD_HEAD_IMG = 103;
    private static final int WHAT_LOAD_STATUS_ICON = 104;
    private static final int WHAT_LOAD_NAME = 105;
    private static final int WHAT_LOAD_STATUS_REMARK  = 106;

    /**
     * Shared by every load request; a fresh pool appears only when the singleton is rebuilt after
     * release.
     */
    private ExecutorService mImageThreadPool;
    private LoadHandler mHandler;
    private Context mContext;

    private NativeDataLoader(){
        initExecutorsIfNeed();
        if (mHandler == null) {
            // Bound to the main looper so callbacks run on the UI thread even though the values
            // are produced on pool threads.
            mHandler = new LoadHandler(Looper.getMainLooper());
        }

        mContext = TMApplication.getContext();
    }

    private void initExecutorsIfNeed() {
        if (mImageThreadPool == null) {
            mImageThreadPool = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * Interrupts running tasks and drops queued ones; later requests for a non-null group then
     * return without posting anything, because the pool reports isShutdown.
     */
    public void stopNow() {
        mImageThreadPool.shutdownNow();
    }

    /**
     * Clearing mInstance makes the next getInstance construct a new loader with its own pool and
     * handler; anyone still holding the old loader keeps its shut-down pool.
     */
    public void release() {
        stopNow();
        mImageThreadPool = null;
        mInstance = null;
    }

    /**
     * Lazily creates the single loader on the first call and returns the same object afterwards
     * until release clears it.
     */
    public static NativeDataLoader getInstance(){
        if (mInstance == null) {
            mInstance = new NativeDataLoader();
        }

        return mInstance;
    }

    private static class LoadHandler extends Handler {
        public LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String text = "";
            final int position;
            Bundle data;

            // arg1 carries the list position the result belongs to, and it is passed unchanged to
            // the callback.
            position = msg.arg1;
            switch (msg.what) {
                case WHAT_LOAD_GROUP_NAME: //加载好友分组名称
                    FriendGroupLoadCallBack callback = null;
                    data = msg.getData();

                    // obj holds the callback the sender attached; the cast must match the message
                    // kind, with group kinds carrying FriendGroupLoadCallBack and the other kinds
                    // FriendDataLoadCallBack, and a message without a callback is dropped.
                    callback = (FriendGroupLoadCallBack)msg.obj;
                    if (callback == null) {
                        return;
                    }

                    if (data != null) {
                        // The key must match the one written by processFriendGroupName; if the key
                        // is absent, an empty name is delivered.
                        text = data.getString("frind_group_name", "");
                        callback.onLoadGroupName(position, text);
                    }

                    break;

                case WHAT_LOAD_GROUP_STATUS: //加载好友分组状态(在线数量/总数量)
                    callback = null;
                    data = msg.getData();

                    callback = (FriendGroupLoadCallBack)msg.obj;
                    if (callback == null) {
                        return;
                    }

                    if (data != null) {
                        text = data.getString("frind_group_status", "");
                        callback.onLoadGroupStatus(position, text);
                    }
                    break;

                case WHAT_LOAD_HEAD_IMG: //加载好友头像
                    FriendDataLoadCallBack dataCallBack = null;
                    String headImgUri = "";

                    data = msg.getData();
                    dataCallBack = (FriendDataLoadCallBack)msg.obj;
                    if(dataCallBack == null) {
                        return;
                    }

                    if(data != null) {
                        headImgUri = data.getString("frind_head_img", "");
                        dataCallBack.onLoadheadImgUri(position, headImgUri);
                    }

                    break;

                case WHAT_LOAD_STATUS_ICON: //加载好友状态图标
                    dataCallBack = null;
                    int statusIcon = 0;

                    data = msg.getData();
                    dataCallBack = (FriendDataLoadCallBack)msg.obj;
                    if (dataCallBack == null) {
                        return;
                    }

                    if (data != null) {
                        // The status falls back to 5 when absent, while the separate icon value
                        // falls back to 0 because getInt without a default returns 0.
                        statusIcon = data.getInt("frind_status", 5);
                        dataCallBack.onLoadStatusIcon(position, statusIcon, data.getInt("frind_status_icon"));
                    }
                    break;

                case WHAT_LOAD_NAME: //加载好友名称
                    dataCallBack = null;
                    data = msg.getData();
                    dataCallBack = (FriendDataLoadCallBack)msg.obj;

                    if (dataCallBack == null) {
                        return;
                    }

                    if (data != null) {
                        text = data.getString("frind_name", "");
                        dataCallBack.onLoadName(position, text);
                    }

                    break;
                case WHAT_LOAD_STATUS_REMARK: //加载备注
                    dataCallBack = null;
                    data = msg.getData();
                    dataCallBack = (FriendDataLoadCallBack)msg.obj;

                    if (dataCallBack == null) {
                        return;
                    }

                    if (data != null) {
                        text = data.getString("frind_status_remark", "");
                        dataCallBack.onLoadStatusRemark(position, text);
                    }
                    break;
            }
        }

    }

    /**
     * 异步加载分组数据
     */
    public void asynLoadFriendGroupData(final int position,final  FriendGroupsVM group, final FriendGroupLoadCallBack mCallBack){
        // A null group is answered at once, on the caller's thread, with an empty name and a 0/0
        // status, and the pool is not used.
        if (group == null){
            mCallBack.onLoadGroupName(position,"");
            mCallBack.onLoadGroupStatus(position,"0/0");
            return;
        }

        // After stopNow or release the request is ignored and no callback fires.
        if (mImageThreadPool == null || mImageThreadPool.isShutdown()) {
            return;
        }

        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Name is posted before status on the same main-thread queue, so for one request
                // the callback sees the name first; results from different requests may interleave
                // across the three workers.
                processFriendGroupName(position,group,mCallBack);
                processFriendGroupStatus(position,group,mCallBack);

            }
        });

    }

    /**
     * 处理群组名称
     */
    private void processFriendGroupName(int position,FriendGroupsVM group,FriendGroupLoadCallBack mCallBack) {
        String mGrupName = group.getFriendGroupName();

        // obtainMessage returns a recycled Message already targeted at mHandler, so sendToTarget
        // delivers it to LoadHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_LOAD_GROUP_NAME;
        msg.arg1 = position;
        msg.obj = mCallBack;

        Bundle data = new Bundle();
        data.putString("frind_group_name", mGrupName);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * 处理群组状态
     */
    private void processFriendGroupStatus(int position, FriendGroupsVM group, FriendGroupLoadCallBack mCallBack) {
        List<FriendInfoVM> list = group.getFriendsList();
        String status = "0/0";
        // A group with a null or empty friend list reports 0/0 without asking the group; otherwise
        // the group supplies its own online/total text.
        if (list != null && !list.isEmpty()) {
            status = group.getShowStatusNum();
        }


        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_LOAD_GROUP_STATUS;
        msg.arg1 = position;
        msg.obj = mCallBack;

        Bundle data = new Bundle();
        data.putString("frind_group_status", status);
        msg.setData(data);
        msg.sendToTarget();
    }



    /**
     * Implemented by the group view. Both methods run on the main thread when called through
     * LoadHandler, but on the caller's thread when the group is null.
     */
    public  interface FriendGroupLoadCallBack {
        void onLoadGroupName(int position, String s);

        void onLoadGroupStatus(int position, String s);
    }

    /**
     * Per-friend callbacks keyed by list position; LoadHandler calls each one on the main thread.
     */
    public interface FriendDataLoadCallBack {

        void onLoadheadImgUri(int position, String uri);//加载头像

        void onLoadStatusIcon(int position, int status, int statusIcon);//加载状态图标

        void onLoadName(int position, String name);//加载好友名称

        void onLoadStatusRemark(int position, String statusRemark);//加载好友状态备注

    }
}
