/*
 * Shows remote users as rows with avatar, name, audio and video icons and a profile icon. Each row
 * is bound from a RemoteUserConfig and its TMUserInfoBean. A caller can refresh just the speaking
 * icon by passing an Integer payload, or rebind the whole row with -1. A tap on a row hands that
 * user's mic id to the registered listener. Whether the app is a supplier is read once when the
 * adapter is built, and it decides whether the profile icon is hidden. The avatar is fetched with
 * submit() and applied on the UI thread only if the holder still shows the config that requested
 * it.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;

import java.util.List;

/**
 * Function: 用户列表显示适配器，自定义RecycleView的实现
 */
public class TMRemoteUserListAdapter extends RecyclerView.Adapter<TMRemoteUserListAdapter.UserListViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stays null until setUserInfoList is called. While null, getItemCount returns 0 and full
     * binds do nothing, but getPosByUserId would fail on it.
     */
    private List<RemoteUserConfig> mUserInfoList;
    /**
     * May be null, and row taps then are only tracked.
     */
    private RecycleItemOnClickListener listener;


    private String mUserId;

    /**
     * Compared with each bean's mic user id to add the " (Host)" suffix to that user's name.
     */
    private String mHostId;

    /**
     * Taken from RemoteUserConfigHelper once, in the constructor, so later changes there do not
     * reach rows of this adapter.
     */
    private boolean isSupplier;

    public void setListener(RecycleItemOnClickListener listener) {
        this.listener = listener;
    }

    public TMRemoteUserListAdapter(Context context, String userId, String hostId) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mHostId = hostId;
        this.mUserId = userId;
        this.isSupplier = RemoteUserConfigHelper.getInstance().isSuplier();
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new UserListViewHolder(mInflater.inflate(R.layout.tm_trtc_item_user_list, viewGroup, false));
    }

    public void setUserInfoList(List<RemoteUserConfig> userInfoList) {
        mUserInfoList = userInfoList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull UserListViewHolder holder, int position) {
        if (mUserInfoList == null)
            return;
        holder.bindData(mUserInfoList.get(position));
    }

    /**
     * An empty payload list means a full bind. Otherwise only the first payload is read.
     */
    @Override
    public void onBindViewHolder(@NonNull UserListViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder == null) {
            return;
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The cast needs the first payload to be an Integer. Values other than 0, 1, 2 and -1
            // leave the row as it is.
            int params = (int) payloads.get(0);
            // 根据说话状态切换图标，-1 表示整项刷新
            if (params == 0) {
                holder.mSparkIv.setImageResource(R.drawable.tm_rtc_user_unspeak);
            } else if (params == 1) {
                holder.mSparkIv.setImageResource(R.drawable.tm_rtc_user_speak);
            } else if(params==2){
                holder.mSparkIv.setImageResource(R.drawable.tm_rtc_user_speaking);
            } else if (params == -1) {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mUserInfoList == null ? 0 : mUserInfoList.size();
    }

    public class UserListViewHolder extends RecyclerView.ViewHolder {
        private TextView mUserNameTv;
        private ImageView mSparkIv;
        private ImageView mVideoIv;
        /**
         * Records which config this holder last bound. The async avatar callbacks compare against
         * it, so an image that arrives after the holder was recycled for another user is dropped.
         */
        private RemoteUserConfig mRemoteUserConfig;
        private ImageView user_head_iv;
        private LinearLayout item_lin;

        private ImageView profile_iv;

        public UserListViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            mUserNameTv = view.findViewById(R.id.tm_tv_user_name);
            mSparkIv = view.findViewById(R.id.tm_iv_spark);
            mVideoIv = view.findViewById(R.id.tm_iv_video);
            user_head_iv = view.findViewById(R.id.user_head_iv);
            item_lin = view.findViewById(R.id.item_lin);
            profile_iv = view.findViewById(R.id.profile_iv);
        }

        // 将数据和View绑定
        private void bindData(RemoteUserConfig config) {
            if (config == null) {
                return;
            }
            // This is set before the bean check, so even a row whose config has no bean counts as
            // current, and stale images for it are still ignored.
            mRemoteUserConfig = config;
            TMUserInfoBean bean = config.getBean();
            if (bean == null) {
                return;
            }
            // The avatar is cropped to a circle and cached on disk only, and the request is
            // started with submit() rather than into(). The view is therefore changed only by the
            // posted runnables below.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)   //开启本地缓存
                    .skipMemoryCache(true); //不开启内存缓存
            // 将头像绑定到user_head_iv里
            Glide.with(mContext)
                    .load(bean.getHeadUrl())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        // Glide may call back off the UI thread, so both callbacks post to the
                        // view. The comparison uses reference identity with the config captured at
                        // bind time. On failure the default head icon is set as the image.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            //加载图片失败
                            user_head_iv.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRemoteUserConfig == config) {
                                        user_head_iv.setImageResource(R.drawable.tm_rtc_user_head_icon);
                                    }
                                }
                            });
                            // Returning false lets Glide go on with its own handling. Because the
                            // request has no view target, that does not touch user_head_iv.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            //加载图片成功 注意这里需要UI线程执行
                            user_head_iv.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRemoteUserConfig == config) {
                                        user_head_iv.setBackground(resource);
                                    }
                                }
                            });
                            return false;
                        }
                    })
                    .submit();

            // 是否开启了语音
            mSparkIv.setImageResource(config.isEnableAudio() ? R.drawable.tm_rtc_user_speak : R.drawable.tm_rtc_user_unspeak);
            // 是否开启了视频
            mVideoIv.setImageResource(config.isEnableVideo() ? R.drawable.tm_rtc_user_video : R.drawable.tm_rtc_user_unvideo);

            // Both branches label the host and hook up the row tap the same way. Only the profile
            // icon's visibility and the audio and video click bodies differ.
            if(isSupplier) {
                // 用户名称
                if (bean.getMicUserid().equals(mHostId)) {
                    // The equals call needs the bean's mic user id to be non-null.
                    mUserNameTv.setText(bean.getUserName() + " (Host)");
                } else {
                    mUserNameTv.setText(bean.getUserName());
                }
                // 隐藏
                profile_iv.setVisibility(View.GONE);
                // Each bind installs a listener that captures this bean, so after a holder is
                // recycled a tap reports the mic id of the user now shown.
                item_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onItemClick(bean.getMicUserid());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Taps on the audio and video icons do nothing beyond tracking.
                mSparkIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                mVideoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                // 用户名称
                if (bean.getMicUserid().equals(mHostId)) {
                    mUserNameTv.setText(bean.getUserName() + " (Host)");
                } else {
                    mUserNameTv.setText(bean.getUserName());
                }
                // 显示
                profile_iv.setVisibility(View.VISIBLE);
                // Same row tap handling as in the supplier branch: the mic id goes to the listener
                // if one is set.
                item_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onItemClick(bean.getMicUserid());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                mSparkIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                mVideoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * Scans in list order and returns the first index whose bean's mic id equals userId. Rows
     * without a bean are skipped, and -1 means no match. mUserInfoList must already be set.
     */
    public int getPosByUserId(String userId) {
        for (int index = 0; index < mUserInfoList.size(); index++) {
            RemoteUserConfig config = mUserInfoList.get(index);
            TMUserInfoBean bean = config.getBean();
            if (bean != null) {
                if (bean.getMicUserid().equals(userId)) {
                    return index;
                }
            }
        }
        return -1;
    }
}
