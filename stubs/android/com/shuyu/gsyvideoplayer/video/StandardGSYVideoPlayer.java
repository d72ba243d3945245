// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (the SDK is not served): a player view with cover, start and fullscreen buttons.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private FrameLayout mThumbContainer;
    private View mThumbImageView;
    private ImageView mStartButton;
    private ImageView mFullscreenButton;

    private final Runnable mDismissControl = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mStartButton.setVisibility(GONE);
                mFullscreenButton.setVisibility(GONE);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        initControls(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls(context);
    }

    /**
     * Unlike the library's StandardGSYVideoPlayer, which inflates a layout with a title, a back
     * button, a progress and seek bar, time labels and a loading indicator, this stub builds only
     * a cover container, a start button and a fullscreen button in code.
     */
    private void initControls(Context context) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        mThumbContainer = new FrameLayout(context);
        addView(mThumbContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartButton, new LayoutParams(size, size, Gravity.CENTER));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(mFullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                    onVideoResume();
                } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
                    startPlayLogic();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
            }
        });
    }

    /** The cover shown until the video plays; it takes the whole view. */
    public void setThumbImageView(View view) {
        mThumbContainer.removeAllViews();
        mThumbImageView = view;
        mThumbContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getStartButton() {
        return mStartButton;
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        boolean playing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE;
        mThumbContainer.setVisibility(playing ? GONE : VISIBLE);
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        showControls();
    }

    private void showControls() {
        mStartButton.setVisibility(VISIBLE);
        mFullscreenButton.setVisibility(VISIBLE);
        removeCallbacks(mDismissControl);
        postDelayed(mDismissControl, mDismissControlTime);
    }
}
