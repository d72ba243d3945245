/*
 * Arranges up to nine video tiles in a grid for a call. Nine hidden TRTCVideoLayout entries are
 * made up front; callers claim one per user and stream with allocCloudVideoView, look it up with
 * findCloudViewView and release it with recyclerCloudViewView. An empty userId or a streamType of
 * -1 marks an entry free, and releasing one re-sorts the list so occupied entries come first. Cell
 * positions come from Utils grid tables sized to this view: the four-cell table while mCount is at
 * most four, the nine-cell table otherwise, with the entry matching mSelfUserId in cell 0.
 * initLayoutMode must run first, because its posted pass adds the tiles as children;
 * updataGridLayout only reapplies positions.
 */
package com.tencent.liteav.demo.trtc.tm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.trtc.widget.videolayout.TRTCVideoLayout;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TMTRTCVideoGridLayoutManager extends RelativeLayout implements TRTCVideoLayout.IVideoLayoutListener {
    private static final String TAG = TMTRTCVideoGridLayoutManager.class.getSimpleName();
    /**
     * Set through setIVideoLayoutListener. The reference is weak, so it does not keep the listener
     * alive.
     */
    public WeakReference<IVideoLayoutListener> mWefListener;
    /**
     * Pool of tile entries. Order matters: each grid pass hands out cells by walking this list
     * front to back, and reFreshList keeps occupied entries ahead of free ones.
     */
    private ArrayList<TRTCLayoutEntity> mLayoutEntityList;
    private String                      mSelfUserId;
    /**
     * Number of claimed entries. allocCloudVideoView raises it and recyclerCloudViewView lowers
     * it, and it decides whether the 4-cell or 9-cell table is used.
     */
    private int                         mCount            = 0;
    private Context                     mContext;
    /**
     * Mode passed to initLayoutMode; only MODE_GRID triggers the grid pass.
     */
    private int                         mMode;
    /**
     * Cell params, built on the first grid pass from the view's current width and height and then
     * cached.
     */
    private ArrayList<LayoutParams>     mGrid4ParamList;
    private ArrayList<LayoutParams>     mGrid9ParamList;

    public static final int MAX_USER    = 9;
    public static final int MODE_GRID   = 2;

    /**
     * Pairs one tile view with the user and stream it shows; an empty userId and a streamType of
     * -1 are the free state.
     */
    private static class TRTCLayoutEntity {
        public TRTCVideoLayout layout;
        public String          userId     = "";
        public int             streamType = -1;
    }

    public TMTRTCVideoGridLayoutManager(Context context) {
        super(context);
        initView(context);
    }

    public TMTRTCVideoGridLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TMTRTCVideoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds MAX_USER tiles, all hidden, black, fixed in place and with no tile listener. They are
     * not added as children here; initMakeGirdLayout does that later.
     */
    private void initView(Context context) {
        Log.i(TAG, "initView: ");

        this.mContext = context;

        mLayoutEntityList = new ArrayList<>();
        for (int i = 0; i < MAX_USER; i++) {
            TRTCVideoLayout layout = new TRTCVideoLayout(context);
            layout.setVisibility(GONE);
            layout.setBackgroundColor(Color.BLACK);
            layout.setMoveable(false);
            layout.setIVideoLayoutListener(null);
            layout.setBottomControllerVisibility(VISIBLE);

            TRTCLayoutEntity entity = new TRTCLayoutEntity();
            entity.layout = layout;

            mLayoutEntityList.add(entity);
        }

    }

    /**
     * The grid pass is deferred with post. As a result, getWidth and getHeight, which size the
     * grid tables, are read after this call returns rather than during it.
     */
    public void initLayoutMode(int mode) {
        mMode = mode;
        post(new Runnable() {
            @Override
            public void run() {
                if (mMode == MODE_GRID) {
                    initMakeGirdLayout();
                }
            }
        });

    }

    /**
     * Passing null clears the listener instead of wrapping null in a reference.
     */
    public void setIVideoLayoutListener(IVideoLayoutListener listener) {
        if (listener == null) {
            mWefListener = null;
        } else {
            mWefListener = new WeakReference<>(listener);
        }
    }

    //保存用户Id
    public void setMySelfUserId(String selfUserId) {
        this.mSelfUserId = selfUserId;
    }

    /**
     * Matches both userId and streamType, so a user's big and sub streams map to separate tiles.
     * Returns null for a null userId or when nothing matches.
     */
    public TXCloudVideoView findCloudViewView(String userId, int streamType) {
        if (userId == null) return null;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.streamType == streamType && entity.userId.equals(userId)) {
                return entity.layout.getVideoView();
            }
        }
        return null;
    }


    /**
     * Claims the first free entry in list order, makes it visible, counts it and hides its
     * no-video overlay. Returns null if userId is null or all entries are taken. It does not check
     * whether the same user and stream already hold a tile, so a repeated call claims a second
     * one.
     */
    public TXCloudVideoView allocCloudVideoView(String userId, int streamType) {
        if (userId == null) return null;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.userId.equals("")) {
                entity.userId = userId;
                entity.streamType = streamType;
                entity.layout.setVisibility(VISIBLE);
                mCount++;
                entity.layout.updateNoVideoLayout("", View.GONE);
                return entity.layout.getVideoView();
            }
        }
        return null;
    }

    //回收此用户的View
    public void recyclerCloudViewView(String userId, int streamType) {
        if (userId == null) return;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.streamType == streamType) {
                if (userId.equals(entity.userId)) {
                    mCount--;
                    entity.layout.setVisibility(GONE);
                    entity.userId = "";
                    entity.streamType = -1;
                    break;
                }
            }
        }
        reFreshList();
    }

    //将有用户的条目排在前面，空闲条目排在后面
    private void reFreshList() {
        ArrayList<TRTCLayoutEntity> hadUserList = new ArrayList<>();
        ArrayList<TRTCLayoutEntity> noUserList = new ArrayList<>();
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.userId.equals("") || entity.streamType == -1) {
                noUserList.add(entity);
            } else {
                hadUserList.add(entity);
            }
        }
        mLayoutEntityList.clear();
        mLayoutEntityList.addAll(hadUserList);
        mLayoutEntityList.addAll(noUserList);
    }

    /**
     * Recomputes cell positions from the current mCount and list order, so the grid matches after
     * entries are claimed or released.
     */
    public void updataGridLayout() {
        refreshMakeGirdLayout();
    }

    public void hideAllAudioVolumeProgressBar() {
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            entity.layout.setAudioVolumeProgressBarVisibility(GONE);
        }
    }

    public void showAllAudioVolumeProgressBar() {
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            entity.layout.setAudioVolumeProgressBarVisibility(VISIBLE);
        }
    }

    /**
     * Applies the volume to every visible entry of that user, so both a big-stream tile and a
     * sub-stream tile show it.
     */
    public void updateAudioVolume(String userId, int volume) {
        if (userId == null) return;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.layout.getVisibility() == VISIBLE) {
                if (userId.equals(entity.userId)) {
                    entity.layout.setAudioVolumeProgress(volume);
                }
            }
        }
    }

    /**
     * Shows the no-video overlay with the user's name when video is unavailable and hides it
     * otherwise. The local user's name gets a self marker appended. Stops at the first match.
     */
    public void updateVideoStatus(String userId, boolean isVideoAvailable) {
        if (userId == null) return;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.layout.getVisibility() == VISIBLE) {
                // 只处理主画面（streamType 为 0）
                if (userId.equals(entity.userId) && entity.streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
                    String userName = userId;
                    if (userId.equals(mSelfUserId)) {
                        userName += "(您自己)";
                    }
                    entity.layout.updateNoVideoLayout(userName, isVideoAvailable ? View.GONE : View.VISIBLE);
                    break;
                }
            }
        }
    }

    public void updateNetworkQuality(String userId, int quality) {
    }

    private TRTCLayoutEntity findEntity(TRTCVideoLayout layout) {
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.layout == layout) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public void onClickMuteAudio(TRTCVideoLayout layout, boolean mute) {

    }

    @Override
    public void onClickMuteVideo(TRTCVideoLayout layout, boolean mute) {

    }

    @Override
    public void onClickFill(TRTCVideoLayout layout, boolean fill) {

    }

    @Override
    public void onClickMuteInSpeakerAudio(TRTCVideoLayout layout, boolean mute) {

    }

    private TRTCLayoutEntity findEntity(String userId) {
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.userId.equals(userId)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Example: with 3 claimed entries mCount is 3, so the 4-cell table is used; with 5 the 9-cell
     * table is used. The self entry takes cell 0 and the others take cells 1, 2 and on in list
     * order. Once the cells run out, any remaining entries keep their previous params. After
     * reFreshList the occupied entries come first, so they get the low cells.
     */
    private void refreshMakeGirdLayout() {
        if (mGrid4ParamList == null || mGrid4ParamList.size() == 0 ||
                mGrid9ParamList == null || mGrid9ParamList.size() == 0) {
            mGrid4ParamList = Utils.initGrid4Param(getContext(), getWidth(), getHeight());
            mGrid9ParamList = Utils.initGrid9Param(getContext(), getWidth(), getHeight());
        }

        ArrayList<LayoutParams> list ;
        if (mCount <= 4) {
            list = mGrid4ParamList;
        } else {
            list = mGrid9ParamList;
        }
        // Cell 0 is reserved for the local user, so everyone else starts at 1.
        int i = 1;
        for (int j = 0; j < mLayoutEntityList.size(); j++) {
            TRTCLayoutEntity entity = mLayoutEntityList.get(j);
            entity.layout.setMoveable(false);
            entity.layout.setOnClickListener(null);
            if (entity.userId.equals(mSelfUserId)) {
                entity.layout.setLayoutParams(list.get(0));
            } else {
                if (i < list.size()) {
                    LayoutParams params = list.get(i);
                    entity.layout.setLayoutParams(params);

                    i++;
                }
            }
        }


    }

    /**
     * Assigns cells the same way as refreshMakeGirdLayout but also adds every tile as a child
     * view, so it belongs to one-time setup. Running it again would add views that already have a
     * parent, which Android rejects with an exception.
     */
    private void initMakeGirdLayout() {
        if (mGrid4ParamList == null || mGrid4ParamList.size() == 0 ||
                mGrid9ParamList == null || mGrid9ParamList.size() == 0) {
            mGrid4ParamList = Utils.initGrid4Param(getContext(), getWidth(), getHeight());
            mGrid9ParamList = Utils.initGrid9Param(getContext(), getWidth(), getHeight());
        }

        ArrayList<LayoutParams> list ;
        if (mCount <= 4) {
            list = mGrid4ParamList;
        } else {
            list = mGrid9ParamList;
        }
        int i = 1;
        for (int j = 0; j < mLayoutEntityList.size(); j++) {
            TRTCLayoutEntity entity = mLayoutEntityList.get(j);
            entity.layout.setMoveable(false);
            entity.layout.setOnClickListener(null);
            if (entity.userId.equals(mSelfUserId)) {
                entity.layout.setLayoutParams(list.get(0));
            } else {
                if (i < list.size()) {
                    LayoutParams params = list.get(i);
                    entity.layout.setLayoutParams(params);

                    i++;
                }
            }

            addView(entity.layout);
        }
    }

    /**
     * Creates one more free tile, configured like those in initView, and appends it to the list
     * beyond the MAX_USER built at start.
     */
    public TRTCLayoutEntity getLayoutEntity(String info) {

        TRTCVideoLayout layout = new TRTCVideoLayout(mContext);
        layout.setVisibility(GONE);
        layout.setBackgroundColor(Color.BLACK);
        layout.setMoveable(false);
        layout.setIVideoLayoutListener(null);
        layout.setBottomControllerVisibility(VISIBLE);

        TRTCLayoutEntity entity = new TRTCLayoutEntity();
        entity.layout = layout;
        mLayoutEntityList.add(entity);
        return entity;
    }


    /**
     * Callbacks keyed by user and stream for tile actions; an implementation is held weakly in
     * mWefListener.
     */
    public interface IVideoLayoutListener {
        void onClickItemMuteAudio(String userId, boolean mute);

        void onClickItemMuteVideo(String userId, int streamType, boolean mute);

        void onClickItemFill(String userId, int streamType, boolean fill);

        void onClickFrontCamera(boolean isFront);

        void onClickProfile(String userId, boolean isMainHome);
    }
}
