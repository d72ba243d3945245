// Stand-in for GSYVideoPlayer's GSYVideoPlayer (the SDK is not served): a view that plays its address through GSYVideoManager.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements TextureView.SurfaceTextureListener {

    /**
     * The library also has a buffering state (3) among these; this stub never sets it, so a player
     * here goes straight from preparing to playing.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    private Surface mSurface;

    public GSYVideoPlayer(Context context) {
        super(context);
        initTexture(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTexture(context);
    }

    private void initTexture(Context context) {
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** Plays the address given by setUp; reports onClickStartError when there is none. */
    public void startPlayLogic() {
        if (mUrl == null || mUrl.isEmpty()) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            }
            return;
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        GSYVideoManager.instance().prepare(getContext(), mUrl, mMapHeadData, mLooping, mCache, this);
        if (mSurface != null) {
            GSYVideoManager.instance().setDisplay(mSurface);
        }
    }

    public void onVideoPause() {
        IPlayerManager player = ownPlayer();
        if (player != null && mCurrentState == CURRENT_STATE_PLAYING) {
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        IPlayerManager player = ownPlayer();
        if (player != null && mCurrentState == CURRENT_STATE_PAUSE) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Called by GSYVideoManager. */
    public void onPrepared() {
        IPlayerManager player = ownPlayer();
        if (player == null) {
            return;
        }
        player.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    /** Called by GSYVideoManager. */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    /** Called by GSYVideoManager. */
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    /** Called by GSYVideoManager when this view's video was released. */
    public void onVideoReset() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    private IPlayerManager ownPlayer() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return manager.listener() == this ? manager.getPlayer() : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setDisplay(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setDisplay(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
