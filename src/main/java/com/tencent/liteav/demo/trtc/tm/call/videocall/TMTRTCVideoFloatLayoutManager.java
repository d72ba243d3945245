/*
 * Owns a fixed pool of MAX_USER video layouts and arranges a one-to-one call. The entry whose
 * userId equals mFullUserId fills the view, and any other occupied entry takes the small draggable
 * slot. Callers allocate a layout for a user and stream type, look it up by the same pair, and
 * recycle it when done. Each change reruns makeFloatLayout. Arrangement happens only in MODE_FLOAT
 * after this view has a size, which is why initLayoutMode posts its first pass. A click on the
 * full-screen layout is forwarded to FirstViewClickListener.
 */
package com.tencent.liteav.demo.trtc.tm.call.videocall;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.trtc.tm.layout.TRTCUtils;
import com.tencent.liteav.demo.trtc.widget.videolayout.TRTCVideoLayout;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * 一对一视频通话的画面：一个画面全屏（默认为对方，对方未进入前为自己），其余为右上角可拖动的小窗。
 * 每个画面对应一个用户和流类型，userId 为 "" 的画面空闲
 */
public class TMTRTCVideoFloatLayoutManager extends RelativeLayout {
    /**
     * Pool size is fixed at construction; once both entries are occupied, allocCloudVideoView
     * returns null.
     */
    public static final int MAX_USER = 2;
    public static final int MODE_FLOAT = 1;

    /**
     * Entries keep creation order; a free entry has userId "" and streamType -1.
     */
    private final ArrayList<TRTCLayoutEntity> mLayoutEntityList = new ArrayList<>();
    /**
     * Built on the first layout pass from the size measured then and never rebuilt; index 0 is
     * full screen, index 1 is the small window.
     */
    private ArrayList<LayoutParams> mFloatParamList;
    private String mSelfUserId;
    /** 全屏显示的用户 */
    private String mFullUserId;
    /**
     * Only MODE_FLOAT lets makeFloatLayout place anything; any other value leaves the layouts
     * unpositioned.
     */
    private int mMode;
    private FirstViewClickListener mFirstViewClickListener;

    private static class TRTCLayoutEntity {
        public TRTCVideoLayout layout;
        public String userId = "";
        public int streamType = -1;
    }

    public interface FirstViewClickListener {
        void onFirstClickListener();
    }

    public TMTRTCVideoFloatLayoutManager(Context context) {
        super(context);
        initView(context);
    }

    public TMTRTCVideoFloatLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Every layout starts hidden and not movable; makeFloatLayout later sets movability by
        // role.
        for (int i = 0; i < MAX_USER; i++) {
            TRTCVideoLayout layout = new TRTCVideoLayout(context);
            layout.setVisibility(GONE);
            layout.setBackgroundColor(Color.BLACK);
            layout.setMoveable(false);
            layout.setIVideoLayoutListener(null);
            layout.setBottomControllerVisibility(GONE);
            TRTCLayoutEntity entity = new TRTCLayoutEntity();
            entity.layout = layout;
            mLayoutEntityList.add(entity);
            addView(layout);
        }
    }

    /**
     * 布局在本视图量好尺寸之后排
     */
    public void initLayoutMode(int mode) {
        mMode = mode;
        // Posting runs after the current layout pass, when getWidth and getHeight are non-zero; a
        // direct call would hit the zero-size early return and do nothing.
        post(new Runnable() {
            @Override
            public void run() {
                makeFloatLayout();
            }
        });
    }

    public void setMySelfUserId(String selfUserId) {
        mSelfUserId = selfUserId;
    }

    public void setFirstVideoClickListener(FirstViewClickListener listener) {
        mFirstViewClickListener = listener;
    }

    public TXCloudVideoView findCloudViewView(String userId, int streamType) {
        if (userId == null) return null;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            // Both userId and streamType must match, so one user can hold a separate layout per
            // stream type.
            if (entity.streamType == streamType && entity.userId.equals(userId)) {
                return entity.layout.getVideoView();
            }
        }
        return null;
    }

    /**
     * 取第一个空闲画面；没有空闲画面或 userId 为 null 时返回 null
     */
    public TXCloudVideoView allocCloudVideoView(String userId, int streamType) {
        if (userId == null) return null;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.userId.equals("")) {
                entity.userId = userId;
                entity.streamType = streamType;
                entity.layout.setVisibility(VISIBLE);
                // Clears any no-video placeholder left by the entry's previous occupant.
                entity.layout.updateNoVideoLayout("", View.GONE);
                // 对方的画面全屏
                if (mFullUserId == null || !userId.equals(mSelfUserId)) {
                    // Trace: self allocated first with no full user, so self goes full screen; the
                    // remote user allocated next is not self, so the remote takes full screen.
                    // Self allocated after the remote leaves the remote full.
                    mFullUserId = userId;
                }
                // Does nothing until the view is measured and in MODE_FLOAT; the posted pass from
                // initLayoutMode catches up later.
                makeFloatLayout();
                return entity.layout.getVideoView();
            }
        }
        return null;
    }

    public void recyclerCloudViewView(String userId, int streamType) {
        if (userId == null) return;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.streamType == streamType && userId.equals(entity.userId)) {
                entity.layout.setVisibility(GONE);
                entity.userId = "";
                entity.streamType = -1;
                // If the full-screen user left, the last occupied entry in list order becomes full
                // screen, or null when none remain.
                if (userId.equals(mFullUserId)) {
                    mFullUserId = null;
                    for (TRTCLayoutEntity other : mLayoutEntityList) {
                        if (!other.userId.equals("")) {
                            mFullUserId = other.userId;
                        }
                    }
                }
                break;
            }
        }
        // Runs even when nothing matched, so a recycle with an unknown pair just re-applies the
        // current layout.
        makeFloatLayout();
    }

    /**
     * 该用户的画面全屏
     */
    public void updateVideoFill(String userId) {
        if (userId == null) return;
        // Not checked against the pool; an id with no entry leaves every occupied layout in the
        // small slot.
        mFullUserId = userId;
        makeFloatLayout();
    }

    /**
     * 主画面无视频时显示用户名占位
     */
    public void updateVideoStatus(String userId, boolean isVideoAvailable) {
        if (userId == null) return;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            // Only a visible big-stream entry of that user gets the placeholder, and only the
            // first match.
            if (entity.layout.getVisibility() == VISIBLE && userId.equals(entity.userId) && entity.streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
                entity.layout.updateNoVideoLayout(userId, isVideoAvailable ? View.GONE : View.VISIBLE);
                break;
            }
        }
    }

    private void makeFloatLayout() {
        // A zero width or height means the view has not been measured yet.
        if (mMode != MODE_FLOAT || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mFloatParamList == null) {
            mFloatParamList = TRTCUtils.initFloatParamList(getContext(), getWidth(), getHeight());
        }
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.userId.equals("")) {
                continue;
            }
            // Every occupied entry of the full-screen user gets the full-screen params, including
            // one per stream type.
            final boolean full = entity.userId.equals(mFullUserId);
            entity.layout.setLayoutParams(mFloatParamList.get(full ? 0 : 1));
            entity.layout.setMoveable(!full);
            // The listener is cleared on the small slot, so a layout moving from full screen to
            // small stops forwarding clicks.
            entity.layout.setOnClickListener(full ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFirstViewClickListener != null) {
                        mFirstViewClickListener.onFirstClickListener();
                    }
                }
            } : null);
            if (!full) {
                // Raises the small window above the full-screen layout, since both are children of
                // this view.
                entity.layout.bringToFront();
            }
        }
    }
}
