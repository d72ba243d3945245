/*
 * Shows incoming friend verification requests and handles the replies. Each row is bound from a
 * VerificationVm and gets a result label once the request is decided. Its agree, refuse and avatar
 * views are tagged with the row position so the click handlers can find the item in the list.
 * Agree and refuse send the reply through ChatUtils. When the two users are already friends, the
 * request is instead marked agreed locally, saved on a worker thread and announced on the bus.
 * Tapping the avatar opens the sender's detail screen.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.StatusCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.VerificationItemBinding;
import com.talvino.inner.activity.main.contact.FriendDetailActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.VerificationVm;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Verification;

import java.util.ArrayList;
import java.util.List;

public class VerificationAdapter extends BaseAdapter implements View.OnClickListener {
    private VerificationVm verificationVm;
    private List<VerificationVm> mList = new ArrayList<>();
    private Context mContext;
    private VerificationItemBinding binding;
    /**
     * Read once from DataWatcher when the adapter is built, then used as the owner id for the
     * friend check and for stored verifications.
     */
    private String userId;

    public VerificationAdapter(Context context, List<VerificationVm> list) {
        this.mContext = context;
        this.mList = list;
        userId = DataWatcher.getInstance().getUserId();
    }

    public void setData(List<VerificationVm> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != mList) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list returns null instead of throwing; a position past the end of a
        // non-empty list still throws.
        if (null != mList && mList.size() > 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.item_verification, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (VerificationItemBinding) convertView.getTag();
        }
        binding.setVerificationVm(mList.get(position));
        binding.executePendingBindings();
        initView(mList.get(position), binding.getRoot());
        // Tags and listeners are set again on every call because a recycled row's tags still hold
        // the position of the item it showed before.
        initListener(binding.getRoot(), position);
        return binding.getRoot();
    }


    public void initView(VerificationVm vm, View view) {

        if (vm.isShow_ask_add_friend()) {

            // The status is stored as a string and parsed with Integer.valueOf, so a non-numeric
            // status throws NumberFormatException; statuses other than agree or refuse leave the
            // label as it was.
            if (Integer.valueOf(vm.getVerification().getStatus()) == StatusCode.AGREE.getCode()) {
                ((TextView) view.findViewById(R.id.result_text)).setText(R.string.agree);
            } else if (Integer.valueOf(vm.getVerification().getStatus()) == StatusCode.REFUSE.getCode()) {
                ((TextView) view.findViewById(R.id.result_text)).setText(R.string.refuse);
            }
        }
    }

    public void initListener(View view, int position) {
        ((TextView) view.findViewById(R.id.agree_text)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.agree_text)).setTag(position);
        ((TextView) view.findViewById(R.id.refuse_text)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.refuse_text)).setTag(position);
        ((TMRoundImageView) view.findViewById(R.id.item_head_img)).setTag(position);
        ((TMRoundImageView) view.findViewById(R.id.item_head_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position tag set in initListener picks the item; for example, tapping the
                // avatar on the third row reads 2 and opens that request's sender.
                int index = (Integer) view.getTag();
                verificationVm = mList.get(index);

                if (GeneralUtils.isNotNullOrEmpty(verificationVm.getVerification().getSrcUserId())) {
                    Intent intent = new Intent(mContext, FriendDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("friend_user_id", verificationVm.getVerification().getSrcUserId());
                    bundle.putString("friend_remark", verificationVm.getVerification().getSrcUserName());

                    // The sender id is passed under both the friend key and the group key.
                    bundle.putString("group_id", verificationVm.getVerification().getSrcUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        verificationVm = mList.get(index);
        // This check runs before the button id is looked at, so for users who are already friends
        // both agree and refuse mark the request agreed and return without sending a reply.
        if (MTCoreData.getDefault().getIsFriend(userId, verificationVm.getVerification().getSrcUserId())) {
            Verification verification = verificationVm.getVerification();
            // The code is stored as its decimal string, which is the form initView parses back.
            verification.setStatus(StatusCode.AGREE.getCode() + "");
            updateStatus(verification);
            ToastUtil.showOkToast(mContext, "你们已经是好友关系了");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.agree_text:
                if (null == verificationVm) {
                    break;
                }
                ToastUtil.showOkToast(mContext, "已同意");
                // Sends the agree reply for this request's uuid; the adapter itself does not
                // change the row's stored status here.
                ChatUtils.asyncAddedFriend(verificationVm.getVerification().getSrcUserId(), StatusCode.AGREE.getCode(),
                        verificationVm.getVerification().getUuid());

                break;
            case R.id.refuse_text:
                if (null == verificationVm) {
                    break;
                }
                ToastUtil.showOkToast(mContext, "已拒绝");
                ChatUtils.asyncAddedFriend(verificationVm.getVerification().getSrcUserId(), StatusCode.REFUSE.getCode(),
                        verificationVm.getVerification().getUuid());

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void updateStatus(final Verification verification) {

        // Each call starts a new thread so the database write stays off the UI thread; the
        // WHAT_UPDATE_VERIFICATION notice is posted only after the write returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MTCoreData.getDefault().addOrUpdateVerification(userId, verification);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_VERIFICATION)));
            }
        }).start();

    }


}
