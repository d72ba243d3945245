/*
 * Binds one row of a reply list that shows an image sent as a file: the sender's name and circular
 * avatar, a quoted time, a divider, the file name, a formatted size and a server preview.
 * bindHolder decodes the message's JSON meta and uses the first multimedia descriptor. Whether the
 * message went to a group decides which id and flag build the preview URL. The container is tagged
 * with that URL under R.id.file_img_pre and with the MessageInfo as its plain tag, so the click
 * listener can recover both.
 */
package com.talvino.inner.biz.chat.holder.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.glide.GlideOptions;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.view.OmitTextView;
import com.talvino.inner.view.RoundcornerTransform;

import java.util.List;

public class ViewReplyMergeImageFileViewHolder extends RecyclerView.ViewHolder {

    public Context context = null;
    public ConstraintLayout file_image_ct;
    private ImageView imageView;
    private TextView time_tv;
    private TextView name_tv;
    private TextView file_img_size_tv;
    private OmitTextView file_img_name_tv;
    private ImageView file_img_msg_iv;
    private View lineraView;
    private View.OnClickListener mOnClickListener;

    public ViewReplyMergeImageFileViewHolder(View view) {
        super(view);
        file_image_ct = view.findViewById(R.id.file_image_ct);
        imageView = view.findViewById(R.id.head_iv);
        time_tv = view.findViewById(R.id.time_tv);
        name_tv = view.findViewById(R.id.name_tv);
        file_img_msg_iv = view.findViewById(R.id.file_img_msg_iv);
        file_img_name_tv = view.findViewById(R.id.file_img_name_tv);
        file_img_size_tv = view.findViewById(R.id.file_img_size_tv);
        lineraView = view.findViewById(R.id.line_lin);
    }

    /**
     * If the meta has no custom meta, or the multimedia list is null or empty, the file name,
     * size, preview, tags and listener keep whatever a previous binding of this reused holder set.
     */
    public void bindHolder(Context mcontext, MessageInfo msg_bean, ChatUserInfoBean userInfo, View.OnClickListener onClickListener, List<MessageInfo> mData, int position) {
        mOnClickListener = onClickListener;
        showUserInfo(mcontext, userInfo);

        processLastLinearView(lineraView, mData, position);

        Long timeLong = msg_bean.getTimestamp();
        time_tv.setText(TimeHelper.getQuoteTime(timeLong));
        String toGroupId = msg_bean.getToGroupId();
        // Any non-empty target group id marks the message as a group message.
        boolean isGroupMsg = GeneralUtils.isNotNullOrEmpty(toGroupId);
        // While the preview loads, Glide shows the placeholder, and it shows the error drawable if
        // the load fails. Center crop and RoundcornerTransform(10) shape the result.
        GlideOptions options = new GlideOptions()
                .centerCrop()
                .error(R.drawable.img_fail_new)
                .placeholder(R.drawable.img_load_00025)
                .transform(new RoundcornerTransform(10));

        MessageMeta mMsgJsonBean = GsonHelper.toType(msg_bean.getMsgMeta(), MessageMeta.class);
        MessageMeta.MultiMediaDescriptor md = null;
        MessageMeta.CustomMeta customMeta = mMsgJsonBean.getCustomMeta();
        if (customMeta != null && customMeta.getMultiMedias() != null && customMeta.getMultiMedias().isEmpty() != true) {
            md = customMeta.getMultiMedias().get(0);
        }
        if (md != null) {
            file_img_name_tv.setText(md.getFileName());
            // getSize() must be non-null; it is narrowed to an int before ImageUtil.getImageSize
            // formats it.
            file_img_size_tv.setText(ImageUtil.getImageSize(md.getSize().intValue()));
            // A group message builds the URL from the record id with the flag true; any other
            // message uses the file id with false.
            String toLoadUrl = APPConfiguration.getServerFilePreViewUrl(isGroupMsg ? md.getRecordId() : md.getFileId(), isGroupMsg ? true : false);
            file_image_ct.setTag(com.talvino.inner.R.id.file_img_pre, toLoadUrl);
            // The plain tag holds the MessageInfo, and the keyed tag above holds the preview URL,
            // so both reach the click listener through the same view.
            file_image_ct.setTag(msg_bean);
            Glide.with(mcontext)
                    .load(toLoadUrl)
                    .apply(options)
                    .into(file_img_msg_iv);
            // Without a listener, the container keeps whatever listener an earlier binding set.
            if (mOnClickListener != null) {
                file_image_ct.setOnClickListener(mOnClickListener);
            }
        }
    }

    /**
     * The divider is shown by default because the holder is reused; only the last index,
     * mData.size() - 1, hides it.
     */
    private void processLastLinearView(View lineraView, List<MessageInfo> mData, int position) {
        lineraView.setVisibility(View.VISIBLE);
        if (position == mData.size() - 1) {
            lineraView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the sender name, builds the avatar URL from the head type and head id, and loads a
     * circle-cropped bitmap with no transition animation. If the load fails, the default head icon
     * is shown instead.
     */
    private void showUserInfo(Context mContext, ChatUserInfoBean userInfo) {
        name_tv.setText(userInfo.getChatUserName());

        String headUrl = APPConfiguration.getFriendHeadUriByHeadType(userInfo.getChatUserHeadType(), userInfo.getChatUserHeadId());
        RequestOptions optionsHead = new RequestOptions();
        optionsHead.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        // asBitmap()，禁止gif加载
        Glide.with(mContext).asBitmap().apply(optionsHead).load(headUrl).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                imageView.setImageResource(R.drawable.icon_default_head_img);
            }
        });
    }
}
