/*
 * Binds one file message row inside a list of merged messages: a day header, the sender's round
 * avatar and name, the send time, and a card with the file's name, formatted size and type icon.
 * The card gets the caller's click listener and carries the MessageInfo as its tag, so one shared
 * listener can tell which message was tapped. When the message has no media descriptor, every card
 * field, the listener and the tag are cleared, so a recycled row shows nothing from an earlier
 * message.
 */
package com.talvino.inner.biz.chat.holder.mergeMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.talvino.inner.R;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.Utils;

import java.util.List;

public class MergeFileViewHolder extends RecyclerView.ViewHolder {
    private TextView time_tv;
    private TextView name_tv;
    private ImageView imageView;
    private ImageView file_type;
    private TextView file_name;
    private TextView file_size;
    private LinearLayout time_head;
    private View end_time;
    public Context context;
    public LinearLayout merge_file_ll;
    /**
     * Listener from the adapter, kept on the holder and set on the card only when a file
     * descriptor exists.
     */
    private View.OnClickListener mOnClickListener;
    public MergeFileViewHolder(View itemView) {
        super(itemView);
        merge_file_ll = itemView.findViewById(R.id.merge_file_ll);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        file_type = itemView.findViewById(R.id.file_type);
        file_name = itemView.findViewById(R.id.file_name);
        file_size = itemView.findViewById(R.id.file_size);
        time_head = itemView.findViewById(R.id.time_lin);
        end_time = itemView.findViewById(R.id.end_time);
    }

    /**
     * position must be this message's index in datas, since processShowTime looks up its
     * neighbours by it.
     */
    public void bindHolder(Context context ,MessageInfo messageInfo, MergeMsgUserBean bean, View.OnClickListener mOnClickListener, final List<MessageInfo> datas, final int position){
        processShowTime(time_head, messageInfo,datas,position);
        this.mOnClickListener  = mOnClickListener;
        showUserInfo(context,bean);

        time_tv.setText(TimeHelper.getSchedeuleTime(messageInfo.getTimestamp()));
        MessageMeta messageMeta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();

        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
        // Only the first media descriptor is used, as the file being shown.
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
            multiMediaDescriptor = customMeta.getMultiMedias().get(0);
        }
        //多媒体
        if(multiMediaDescriptor!=null){
            file_name.setText(multiMediaDescriptor.getFileName());
            // getSize is taken as an int via intValue before Utils.FormetFileSize formats it.
            file_size.setText(Utils.FormetFileSize( multiMediaDescriptor.getSize().intValue()));
            // Utils picks the type icon from the file name alone.
            file_type.setImageDrawable(Utils.fileTypeDrawable(context,multiMediaDescriptor.getFileName()));
            merge_file_ll.setOnClickListener(mOnClickListener);
            merge_file_ll.setTag(messageInfo);
        } else {
            file_name.setText("");
            file_size.setText("");
            file_type.setImageDrawable(null);
            merge_file_ll.setOnClickListener(null);
            merge_file_ll.setTag(null);
        }
    }

    private void showUserInfo(Context context, MergeMsgUserBean bean) {
        name_tv.setText(bean.getName());

        // The avatar address comes from the sender's head type, as a string, plus head id; a
        // failed load falls back to the default head image.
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
                            imageView.setImageBitmap(resource); }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.icon_default_head_img);
                    }
                });
    }
    private void processShowTime(LinearLayout time_lin, MessageInfo messageInfo, List<MessageInfo> datas, int position ) {

        // Example with three messages on days D, D and E: row 0 shows its header, and its end_time
        // view because row 1 is also D. Row 1 hides both, since row 2 differs. Row 2 shows a
        // header for E and hides end_time as the last row.
        if(position==0){
            time_lin.setVisibility(View.VISIBLE);
            TextView merge_first_time_tv = time_lin.findViewById(R.id.merge_first_time_tv);
            merge_first_time_tv.setText(TimeHelperUtil.getFormatYMD(messageInfo.getTimestamp()));
            // This visibility is provisional; the block below sets end_time again for every
            // position.
            end_time.setVisibility(View.VISIBLE);
        }else{
            // A day change from the previous message starts a new header showing this message's
            // year-month-day date.
            boolean isSameDay = TimeHelperUtil.getIsSameDay(datas.get(position-1).getTimestamp(),messageInfo.getTimestamp());
            if(isSameDay){
                time_lin.setVisibility(View.GONE);
            }else{
                time_lin.setVisibility(View.VISIBLE);
                TextView merge_first_time_tv = time_lin.findViewById(R.id.merge_first_time_tv);
                merge_first_time_tv.setText(TimeHelperUtil.getFormatYMD(messageInfo.getTimestamp()));
            }
        }
        // end_time appears only between two messages of the same day, so the last row never shows
        // it.
        if(position == datas.size()-1){
            end_time.setVisibility(View.GONE);
        }else{
            if((position+1)<datas.size()){
                boolean isSameDay = TimeHelperUtil.getIsSameDay(messageInfo.getTimestamp(),datas.get(position+1).getTimestamp());
                if(isSameDay){
                    end_time.setVisibility(View.VISIBLE);
                }else{
                    end_time.setVisibility(View.GONE);
                }
            }else{
                end_time.setVisibility(View.GONE);
            }
        }
    }


}
