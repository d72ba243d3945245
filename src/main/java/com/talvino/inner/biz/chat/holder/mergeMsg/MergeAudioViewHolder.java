/*
 * Binds one voice message row inside a list of merged messages: a day header, the sender's round
 * avatar and name, the send time, a duration label, and a bubble whose width grows with the
 * duration. bindHolder first clears the play icon's tag and the click listeners and remembers the
 * message's server id in boundSvrMsgId, then asks NativeExecutorService to fetch the audio. The
 * download callback acts only if boundSvrMsgId still equals its own id. It then attaches an
 * AudioBean to the play icon as its tag and wires the caller's listener, so playback is possible
 * only after a successful download.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ShowMergeListActivity;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.AudioBean;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.media.AudioUtils;
import com.talvino.inner.util.media.NativeExecutorService;
import com.talvino.inner.util.merge.impl.MergeAudioDownloadCallBack;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class MergeAudioViewHolder extends RecyclerView.ViewHolder {
    private TextView time_tv;
    private TextView name_tv;
    private ImageView imageView;
    private TextView merge_audio_time_tv;
    public LinearLayout merge_audio_rl;
    private ImageView merge_audio_iv;
    private LinearLayout time_head;
    private View end_time;
    public Context context;
    /**
     * Bubble width limits in pixels, recomputed on each bind before setAudioViewByDuration reads
     * them.
     */
    private int mAudioViewMinLength = 0;
    private int mAudioViewMaxLength = 0;
    protected L l = new L(getClass().getSimpleName());

    private View.OnClickListener clickListener;
    /**
     * Server id of the message this holder currently shows; download callbacks compare against it.
     */
    private String boundSvrMsgId;

    public MergeAudioViewHolder(View itemView) {
        super(itemView);
        merge_audio_rl = itemView.findViewById(R.id.merge_audio_rl);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        merge_audio_time_tv = itemView.findViewById(R.id.merge_audio_time_tv);
        merge_audio_iv = itemView.findViewById(R.id.merge_audio_iv);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
    }

    /**
     * position is stored into the AudioBean for the click handler, while index is this message's
     * place in datas and drives the day headers.
     */
    public void bindHolder(final Context context, final MessageInfo messageInfo, MergeMsgUserBean bean, final int position, View.OnClickListener clickListener, List<MessageInfo> datas,int index) {
        this.clickListener = clickListener;
        boundSvrMsgId = messageInfo.getSvrMsgId();
        // Clearing the tag and listeners first keeps a recycled row from playing the previous
        // message's audio before the new download finishes.
        merge_audio_iv.setTag(null);
        merge_audio_iv.setOnClickListener(null);
        merge_audio_rl.setOnClickListener(null);
        mAudioViewMinLength =  DensityUtil.dip2px(context, 65);
        // context must be a ShowMergeListActivity, or the cast throws ClassCastException; the
        // maximum width is the screen width minus 185dp.
        mAudioViewMaxLength = DensityUtil.getXScreenpx((ShowMergeListActivity) context) - DensityUtil.dip2px(context, 185);
        processShowTime(time_head,messageInfo,datas,index);

        showUserInfo(context, bean);
        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));
        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();

        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
            multiMediaDescriptor = customMeta.getMultiMedias().get(0);
        }
        //多媒体
        if(multiMediaDescriptor!=null){
            int duration =0;
            if (multiMediaDescriptor != null) {
                duration = multiMediaDescriptor.getSecond();
            }
            merge_audio_time_tv.setText(AudioUtils.getRecordTimeShowText(duration));

            setAudioViewByDuration(merge_audio_rl,duration);//控制时长宽
            //下载并显示
            downLoadAudioFile(messageInfo.getSvrMsgId(),multiMediaDescriptor,position);
        }
    }
    //合并转发下载语音
    private void downLoadAudioFile(String svrMsgId,
                                   MessageMeta.MultiMediaDescriptor audioMediaBean, final int pos) {
        NativeExecutorService.getInstance().processAudioMsgForMerge(svrMsgId, audioMediaBean, new MergeAudioDownloadCallBack(){

            @Override
            public void downloadAudioFail(String fileId) {
                // A failed download is only logged; the icon keeps no tag or listener, so the row
                // stays unplayable.
                l.info("downLoadAudioFile"+fileId);
            }

            @Override
            public void showAudioSuccess(AudioBean audioBean) {
                // The holder may have been rebound to another message while downloading, in which
                // case the result is dropped.
                if (!TextUtils.equals(svrMsgId, boundSvrMsgId)) {
                    return;
                }
                audioBean.setPosition(pos);
                // The bean is marked as received, and the received-audio play icon is shown.
                audioBean.setmIsSend(false);
                merge_audio_iv.setImageResource(R.drawable.play_received_audio);
                merge_audio_iv.setTag(audioBean);
                merge_audio_iv.setOnClickListener(clickListener);
                merge_audio_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the bubble forwards to the play icon, so one
                        // listener handles both; the tap is also reported through
                        // SensorsDataAutoTrackHelper.
                        merge_audio_iv.performClick();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        });

    }

    private void showUserInfo(Context context, MergeMsgUserBean bean) {
        name_tv.setText(bean.getName());

        // The avatar address depends on the sender's head type, converted to a string, and head
        // id.
        String url = APPConfiguration.getFriendHeadUriByHeadType(String.valueOf(bean.getHeadType()), bean.getHeadId());

        RequestOptions headSize = new RequestOptions();
        headSize.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        Glide.with(context)
                .asBitmap()
                .apply(headSize)
                .load(url)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setImageResource(R.drawable.icon_default_head_img);
                    }
                });
    }

    private void setAudioViewByDuration(LinearLayout layoutView, long duration) {
        // Width example: with min 130px and max 710px, baseLength is (710 - 130) / 6 = 96 by
        // integer division; if getAudioStep returns 3, the bubble is 96 * 3 + 130 = 418px wide.
        int baseLength = (mAudioViewMaxLength - mAudioViewMinLength)/6;
        int viewLength = baseLength * DensityUtil.getAudioStep((int)duration) + mAudioViewMinLength;
        // The new LayoutParams replace the bubble's old ones with a fixed width and wrapping
        // height.
        layoutView.setLayoutParams(new LinearLayout.LayoutParams(viewLength, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void processShowTime(LinearLayout time_lin, MessageInfo messageInfo, List<MessageInfo> datas, int position) {

        // The first row always shows its date header; later rows show it only when their day
        // differs from the previous message's day.
        if (position == 0) {
            time_lin.setVisibility(View.VISIBLE);
            TextView merge_first_time_tv = time_lin.findViewById(R.id.merge_first_time_tv);
            merge_first_time_tv.setText(TimeHelperUtil.getFormatYMD(messageInfo.getTimestamp()));
            end_time.setVisibility(View.VISIBLE);
        } else {
            boolean isSameDay = TimeHelperUtil.getIsSameDay(datas.get(position - 1).getTimestamp(), messageInfo.getTimestamp());
            if (isSameDay) {
                time_lin.setVisibility(View.GONE);
            } else {
                time_lin.setVisibility(View.VISIBLE);
                TextView merge_first_time_tv = time_lin.findViewById(R.id.merge_first_time_tv);
                merge_first_time_tv.setText(TimeHelperUtil.getFormatYMD(messageInfo.getTimestamp()));
            }
        }
        // end_time is hidden for the last row and otherwise shown only when the next message falls
        // on the same day, overriding the visibility set for the first row above.
        if (position == datas.size() - 1) {
            end_time.setVisibility(View.GONE);
        } else {
            if (position + 1 < datas.size()) {
                boolean isSameDay = TimeHelperUtil.getIsSameDay(messageInfo.getTimestamp(), datas.get(position + 1).getTimestamp());
                if (isSameDay) {
                    end_time.setVisibility(View.VISIBLE);
                } else {
                    end_time.setVisibility(View.GONE);
                }
            }else {
                end_time.setVisibility(View.GONE);
            }

        }
    }
}
