/*
 * Shows a list of users as rows with an avatar, a name and a choose icon, and keeps the mic user
 * ids of the chosen rows in mChooseList. Tapping the icon of a row whose bean supports AR adds or
 * removes that id, and adds stop once four ids are held. When the list size after a tap is 2, 3 or
 * 4, every row is rebound. At four chosen, each unchosen AR row shows the unsupported icon. Rows
 * without AR support always show that icon, and their name gets a grey suffix.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.utils.TMRTCToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 用户列表显示适配器，自定义RecycleView的实现
 */
public class TMChooseUserListAdapter extends RecyclerView.Adapter<TMChooseUserListAdapter.UserListViewHolder> {
    /**
     * Used by Glide for avatar loads and by the toast shown when an add is refused.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TMUserInfoBean> mUserInfoList;

    /**
     * Holds mic user ids, not positions. Clicks add and remove ids on this list in place, so a
     * list passed to setChooseList sees every change.
     */
    public List<String> mChooseList = new ArrayList<>();

    public TMChooseUserListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Keeps the given reference without copying it and without a refresh, so rows already on
     * screen keep their icons until they are next bound.
     */
    public void setChooseList(List<String> chooseList) {
        mChooseList = chooseList;
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new UserListViewHolder(mInflater.inflate(R.layout.tm_trtc_item_choose_user_list, viewGroup, false));
    }

    /**
     * Until this is called with a list, getItemCount returns 0 and binding does nothing.
     */
    public void setUserInfoList(List<TMUserInfoBean> userInfoList) {
        mUserInfoList = userInfoList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final UserListViewHolder holder, int position) {
        if (mUserInfoList == null)
            return;
        // Each bind captures this row's bean and holder in a new click listener, which replaces
        // the one from the holder's previous bind.
        final TMUserInfoBean bean = mUserInfoList.get(position);
        holder.bindData(bean);
        holder.mChooseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A tap on a row without AR support changes nothing and is only tracked.
                if (!bean.isSupportAr) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Toggles by id. A chosen id is removed and its icon set back to unchosen, and
                // nothing else on this row changes.
                if (mChooseList.contains(bean.getMicUserid())) {
                    mChooseList.remove(bean.getMicUserid());
                    holder.mChooseIv.setImageResource(R.drawable.tm_rtc_user_list_unchoose);
                } else {
                    // 最多可选3位人员
                    if (mChooseList.size() > 3) {
                        TMRTCToastUtil.showOkToast(mContext, "最多可选3位成员");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // This add is reached only when the list held three or fewer ids. For example,
                    // at size 3 the add makes it 4, and a later tap on another row finds 4 > 3 and
                    // shows the toast instead.
                    mChooseList.add(bean.getMicUserid());
                    holder.mChooseIv.setImageResource(R.drawable.tm_rtc_user_list_choose);
                }

                // A full rebind lets bindData redraw the other rows. For example, reaching 4 greys
                // out every unchosen AR row, and dropping from 4 to 3 gives them back the unchosen
                // icon.
                if (mChooseList.size() == 2 || mChooseList.size() == 3 || mChooseList.size() == 4) {
                    updateChooseStatus();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Rebinds every row, so each choose icon is worked out again from mChooseList.
     */
    private void updateChooseStatus() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUserInfoList == null ? 0 : mUserInfoList.size();
    }

    public class UserListViewHolder extends RecyclerView.ViewHolder {
        private TextView mUserNameTv;
        private ImageView mChooseIv;
        private ImageView user_head_iv;

        public UserListViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            mUserNameTv = view.findViewById(R.id.tm_tv_choose_user_name);
            mChooseIv = view.findViewById(R.id.choose_iv);
            user_head_iv = view.findViewById(R.id.user_head_iv);
        }

        // 将数据和View绑定
        private void bindData(TMUserInfoBean bean) {
            if (bean == null) {
                return;
            }
            if (bean == null) {
                return;
            }
            // The avatar is cropped to a circle and cached on disk only. Because the memory cache
            // is skipped, each bind reads the image again from disk or the network.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)   //开启本地缓存
                    .skipMemoryCache(true); //不开启内存缓存
            // 将头像绑定到user_head_iv里
            Glide.with(mContext)
                    .load(bean.getHeadUrl())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            //加载图片失败
                            user_head_iv.setBackground(null);
                            user_head_iv.setImageResource(R.drawable.tm_rtc_user_head_icon);
                            // Returning true keeps Glide from replacing the default icon set here.
                            return true;
                        }

                        // Returning true stops Glide from putting the drawable into the view's
                        // image, so a loaded avatar is shown only as the background set below.
                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            //加载图片成功 注意这里需要UI线程执行
                            user_head_iv.setBackground(resource);
                            return true;
                        }
                    })
                    .into(user_head_iv);
            // 已选满4位时，未选中的成员显示为不可选
            if (bean.isSupportAr) {
                // For an AR row the order of checks matters: a chosen id always keeps the chosen
                // icon, even when four are held. Only unchosen rows fall to the four-chosen check.
                if (mChooseList.contains(bean.getMicUserid())) {
                    mChooseIv.setImageResource(R.drawable.tm_rtc_user_list_choose);
                } else if( mChooseList.size()==4) {
                    mChooseIv.setImageResource(R.drawable.tm_rtc_user_list_unsupport);
                } else {
                    mChooseIv.setImageResource(R.drawable.tm_rtc_user_list_unchoose);

                }
            } else {
                mChooseIv.setImageResource(R.drawable.tm_rtc_user_list_unsupport);
            }


            if (bean.isSupportAr) {
                mUserNameTv.setText(bean.getUserName());
            } else {
                String value = bean.getUserName() + " (不支持标注)";
                // The suffix is a space and seven characters, so the span covers just the
                // bracketed part. For example, the name "ab" gives a value of length 10 and a span
                // from 3 to 10, which leaves the space unstyled.
                setSpannableText(mUserNameTv, value, value.length() - 7, value.length());
            }
        }
    }

    /**
     * Gives the characters from start up to end a grey, underline-free style by way of a
     * ClickableSpan whose click is only tracked. It sets the view's text, replacing what was
     * there.
     */
    public void setSpannableText(TextView mTextView, String value, int start, int end) {
        //1.创建SpannableString对象
        SpannableString spannableString = new SpannableString(value);
        //2.设置点击样式
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            //设置字体样式
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // This grey is fully opaque, and drawing without an underline hides the link look
                // a ClickableSpan has by default.
                ds.setColor(Color.argb(255, 179, 179, 179));//设置字体颜色
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range does not take on the
        // style.
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//指定位置文字修改

        //3.设置textview可点击
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A ClickableSpan gets taps only with LinkMovementMethod set on the view. The transparent
        // highlight stops the spanned text being tinted while pressed.
        mTextView.setHighlightColor(Color.TRANSPARENT);
        //4.设置文字
        mTextView.setText(spannableString);
    }
}
