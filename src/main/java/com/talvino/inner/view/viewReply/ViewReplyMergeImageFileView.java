/*
 * Renders a quoted message whose image was sent as a file. It shows the sender name and avatar,
 * the quote time, the file name, a formatted size and a preview thumbnail from a server preview
 * URL. bindHolder decodes the message metadata and uses its first multimedia entry. For group
 * messages it builds the URL from the entry's record id, and otherwise from its file id. The
 * container carries the preview URL and the message as tags, and it gets the click listener only
 * when an entry exists.
 */
package com.talvino.inner.view.viewReply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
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

public class ViewReplyMergeImageFileView extends RelativeLayout {

    private View itemView;
    public Context context;
    public ConstraintLayout file_image_ct;
    private ImageView imageView,file_img_msg_iv;
    private TextView name_tv,time_tv,file_img_size_tv;
    private OmitTextView file_img_name_tv;
    private View.OnClickListener mOnClickListener;

    public ViewReplyMergeImageFileView(Context context) {
        super(context);
        // Inflated without a parent and not attached to this view, so callers take the tree from
        // getView.
        itemView = LayoutInflater.from(context).inflate(R.layout.view_reply_msg_image_file_view_item, null);

        file_image_ct = itemView.findViewById(R.id.file_image_ct);
        imageView = itemView.findViewById(R.id.head_iv);
        time_tv = itemView.findViewById(R.id.time_tv);
        name_tv = itemView.findViewById(R.id.name_tv);
        file_img_msg_iv = itemView.findViewById(R.id.file_img_msg_iv);
        file_img_name_tv = itemView.findViewById(R.id.file_img_name_tv);
        file_img_size_tv = itemView.findViewById(R.id.file_img_size_tv);

        itemView.findViewById(R.id.line_lin).setVisibility(View.GONE);

    }

    public View getView() {
        return itemView;
    }

    public void bindHolder(Context context, final MessageInfo messages, ChatUserInfoBean bean, View.OnClickListener mOnClickListener) {

        // Stored first, so the field holds the latest listener even when no entry is found and
        // nothing is attached.
        this.mOnClickListener = mOnClickListener;

        showUserInfo(context, bean);

        time_tv.setText(TimeHelper.getQuoteTime(messages.getTimestamp()));

        // A message counts as a group message when its target group id is non-empty. This flag
        // picks both the id and the URL form below.
        boolean isGroup = GeneralUtils.isNotNullOrEmpty(messages.getToGroupId());

        // Built on every bind. The placeholder shows while the preview loads and img_fail_new
        // replaces it on error, with centre crop and RoundcornerTransform(10).
        RequestOptions requestOptions = new GlideOptions().centerCrop().error(R.drawable.img_fail_new).placeholder(R.drawable.img_load_00025).transform(new RoundcornerTransform(10));

        Object content = messages.getMsgMeta();
        MessageMeta messageMeta = GsonHelper.toType(content, MessageMeta.class);
        MessageMeta.CustomMeta metaData = messageMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor mediaDescriptor = null;

        // Only the first entry is used. With none, the name, size, preview and listener keep
        // whatever an earlier bind set.
        if (metaData != null && metaData.getMultiMedias() != null && !metaData.getMultiMedias().isEmpty()) {
            mediaDescriptor = metaData.getMultiMedias().get(0); // Multimedia
        }

        if (mediaDescriptor != null) {

            file_img_name_tv.setText(mediaDescriptor.getFileName());
            // The boxed size is narrowed with intValue before ImageUtil formats it for display.
            file_img_size_tv.setText(ImageUtil.getImageSize(mediaDescriptor.getSize().intValue()));

            String fileUrl = APPConfiguration.getServerFilePreViewUrl(isGroup ? mediaDescriptor.getRecordId() : mediaDescriptor.getFileId(), isGroup);
            // The preview URL goes under R.id.file_img_pre and the message is the default tag, the
            // reverse of the plain image view.
            file_image_ct.setTag(R.id.file_img_pre, fileUrl);
            file_image_ct.setTag(messages);

            Glide.with(context).load(fileUrl).apply(requestOptions).into(file_img_msg_iv);


            if (mOnClickListener != null) {
                file_image_ct.setOnClickListener(mOnClickListener);
            }
        }
    }



    /**
     * 显示用户信息
     */
    private void showUserInfo(Context context, ChatUserInfoBean b) {

        name_tv.setText(b.getChatUserName());

        String url = APPConfiguration.getFriendHeadUriByHeadType(b.getChatUserHeadType(), b.getChatUserHeadId());
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().transform(new GlideCircleTransform());
        // Loads into a SimpleTarget with no placeholder, so the head view keeps its old content
        // until the bitmap arrives. On failure the default head is set instead.
        Glide.with(context).asBitmap().apply(options).load(url).into(new SimpleTarget<Bitmap>() {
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
