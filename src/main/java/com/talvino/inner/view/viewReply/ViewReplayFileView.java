package com.talvino.inner.view.viewReply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.talvino.inner.R;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.message.FileMessageUitil;

/**
 * 回复自定义文件消息
 */

public class ViewReplayFileView extends LinearLayout {
    private final View itemView;

    public View getView() {
        return itemView;
    }

    private final LinearLayout llFileContent;
    private final ImageView ivHead;
    private final TextView tvTime;
    private final TextView tvName;
    private final ImageView ivFileType;
    private final TextView tvFielMsgName;
    private final TextView tvFileMsgSize;
    private final TextView tvFileStatus;

    public ViewReplayFileView(Context context) {
        super(context);
        itemView = LayoutInflater.from(context).inflate(R.layout.view_reply_msg_file_view_item, null);
        llFileContent = itemView.findViewById(R.id.ll_file_msg_content);
        ivHead = itemView.findViewById(R.id.head_iv);
        tvTime = itemView.findViewById(R.id.time_tv);
        tvName = itemView.findViewById(R.id.name_tv);
        ivFileType = itemView.findViewById(R.id.iv_file_msg_image);
        tvFielMsgName = itemView.findViewById(R.id.tv_file_msg_name);
        tvFileMsgSize = itemView.findViewById(R.id.tv_file_msg_size);
        tvFileStatus = itemView.findViewById(R.id.tv_file_msg_status);
    }

    public void bindholder(final Context context, final MessageInfo msgInfo, ChatUserInfoBean userBean, View.OnClickListener listener, OnLongClickListener longClickListener) {
        
        showUserInfo(context,userBean);
        tvTime.setText(TimeHelper.getQuoteTime(msgInfo.getTimestamp()));
        tvFielMsgName.setText(FileMessageUitil.getFileName(msgInfo));
        tvFileMsgSize.setText(FileMessageUitil.getFileSize(msgInfo));
        ivFileType.setImageDrawable(FileMessageUitil.getFileTypeDrawable(msgInfo));
        llFileContent.setOnClickListener(listener);
        llFileContent.setOnLongClickListener(longClickListener);
        llFileContent.setTag(msgInfo);
    }


    private void showUserInfo(Context context,ChatUserInfoBean bean) {
        tvName.setText(bean.getChatUserName());
        String headImgURI = APPConfiguration.getFriendHeadUriByHeadType(bean.getChatUserHeadType(), bean.getChatUserHeadId());
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_default_head_img)
                .error(R.drawable.icon_default_head_img)
                .transform(new GlideCircleTransform());

        Glide.with(context).load(headImgURI).apply(options).into(ivHead);
    }
}
