/*
 * Binds one video page of the chat media preview to a GSY video player. Each bind builds a fresh
 * cover ImageView from the show path and replaces the orientation helper. It then configures
 * cached playback of the video play path and installs callbacks that mute on prepare when
 * requested and report play errors. The context must be an Activity, because OrientationUtils is
 * built from it. getPlayer lets the owner reach the player after binding.
 */
package com.talvino.inner.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennoza.library_video.cache.FileIdGenertor;
import com.zennoza.library_video.util.ToastUtil;
import com.zennoza.library_video.view.SamplePreVideo;
import com.talvino.inner.R;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class ChatMediaVideoHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the dialog from the latest play error so its button listener can dismiss it.
     */
    private TMAlertDialog dialog;
    private final SamplePreVideo playView;
    private final ImageView ivBack;

    private OrientationUtils orientationUtils;

    private Context context;
    private boolean isMute;
    private View.OnLongClickListener mOnLongClickListener;
    private View.OnClickListener mOnClickListener;

    public ChatMediaVideoHolder(View itemView, Context context, View.OnLongClickListener onLongClickListener, View.OnClickListener onClickListener, boolean isMute) {
        super(itemView);
        this.context = context;
        this.mOnLongClickListener = onLongClickListener;
        this.mOnClickListener = onClickListener;
        this.isMute = isMute;
        playView = itemView.findViewById(R.id.pv_video_play);
        ivBack = itemView.findViewById(R.id.iv_close);
    }

    public void onbind(int pos, ImageMessageBean imageMessageBean) {

        // A new cover view is made on each bind and given the same listeners, so a long press or
        // tap on the cover behaves like one on the player and the close button.
        ImageView imageView = new ImageView(playView.getContext());
        playView.setOnLongPressListener(mOnLongClickListener);
        ivBack.setOnClickListener(mOnClickListener);

        Glide.with(imageView)
                .load(imageMessageBean.getShowPath())
                .into(imageView);
        imageView.setOnLongClickListener(mOnLongClickListener);
        imageView.setOnClickListener(mOnClickListener);
        playView.setThumbImageView(imageView);
        // Releases the previous helper's listener before replacing it, so rebinding a recycled
        // holder does not leave an old orientation listener active.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // The cast throws ClassCastException unless the context passed in is an Activity.
        orientationUtils = new OrientationUtils((Activity) context, playView);
        Log.i("generate", "onbind: ===============>"+new FileIdGenertor().generate(imageMessageBean.getVideoPlayPath()));
        GSYVideoOptionBuilder builder = new GSYVideoOptionBuilder();
        // Auto-rotate and landscape lock are off and controls hide after 5000 ms. The file is
        // cached while it plays, touch gestures are off, playback does not loop and the title is
        // empty.
        builder.setRotateViewAuto(false).setLockLand(false).
                setAutoFullWithSize(false).setDismissControlTime(5000).
                setShowFullAnimation(false).setNeedLockFull(true).
                setUrl(imageMessageBean.getVideoPlayPath()).
                setCacheWithPlay(true).
                        setIsTouchWiget(false).setLooping(false).
                setVideoTitle("")
                .build(playView);

        //设置全屏按键功能
        playView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                // After the switch to landscape, reports the click to the analytics auto-track
                // helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        playView.setVideoAllCallBack(new GSYSampleCallBack(){
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Muting is applied once the player is prepared, by setting the underlying
                // player's volume to zero on both channels.
                if(isMute)
                    playView.getGSYVideoManager().getPlayer().setVolume(0,0);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                playView.getGSYVideoManager().getDuration();
                // With no network a toast is shown; otherwise the error is treated as an
                // unsupported format and a blocking dialog is shown.
                if(!NetworkUtils.isAvailable(playView.getContext())){
                    ToastUtil.showOkToast(playView.getContext(), "网络异常，请稍后再试");
                }else {
                    dialog = new TMAlertDialog(playView.getContext(), "不支持的格式，请登录pc查看",
                            TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
                    // The dialog can only be closed by its button: it is not cancelable, outside
                    // touches are ignored, and the key listener consumes the first back press.
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getRepeatCount() == 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setSingleBtnText(playView.getContext().getString(R.string.sure));
                    // Both cancel and the single OK button dismiss the dialog; the two-button OK
                    // callback does nothing.
                    dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
                        @Override
                        public void clickCancel(int diaId) {
                            dialog.dismiss();
                        }

                        @Override
                        public void singleOk(String input, int diaId) {
                            dialog.dismiss();
                        }

                        @Override
                        public void clickOk(String input, int diaId) {

                        }
                    });
                }
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }
        });
    }

    /**
     * Gives callers this page's player view, typed as GSYVideoPlayer, for playback control from
     * outside the holder.
     */
    public GSYVideoPlayer getPlayer() {
        return playView;
    }
}
