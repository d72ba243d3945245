/*
 * Shows remote users as list rows, each with the user's name, an audio-state icon, and a colored
 * outline for users found in a map from mic user id to color index. The layout's item background
 * is captured once when the first row is created, and every bind builds a fresh drawable from it,
 * so a full bind depends on onCreateViewHolder having run first. setResultData swaps the list and
 * redraws all rows, while setIsMarUserId only swaps the color map and redraws nothing. Binds that
 * carry a payload change just the audio icon and leave the name and outline alone.
 */
package com.tencent.liteav.demo.trtc.tm.ar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;
import com.tencent.liteav.demo.trtc.utils.ARColorManager;
import com.tencent.liteav.demo.trtc.utils.ArColorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcAudienceRecycleAdapter extends RecyclerView.Adapter<AudienceViewHodler> {
    private List<TMUserInfoBean> beanList = new ArrayList<>();
    private Context mContext;

    /**
     * Maps a mic user id to an index passed to ARColorManager; only ids present here get a colored
     * outline.
     */
    private Map<String, Integer> isMarUserIds = new HashMap<>();
    private boolean isSupplier = false;
    private String selfUserId = "";
    /**
     * Shared template for row backgrounds; each bind creates its own drawable from it, so no two
     * rows hold the same mutable object.
     */
    private Drawable.ConstantState itemBackgroundState;

    /**
     * The caller's list is kept as the same object, not copied, and the supplier flag is read only
     * once, here.
     */
    public RtcAudienceRecycleAdapter(Context mContext, List<TMUserInfoBean> beanList, String selfUserId) {
        this.mContext = mContext;
        this.beanList = beanList;
        this.isSupplier = RemoteUserConfigHelper.getInstance().isSuplier();
        this.selfUserId = selfUserId;
    }


    public void setResultData(List<TMUserInfoBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    /**
     * The old map is cleared and then replaced by a copy, so later changes by the caller are not
     * seen; visible rows keep their old outline until they are bound again.
     */
    public void setIsMarUserId(Map<String, Integer> isMarUserId) {
        this.isMarUserIds.clear();
        this.isMarUserIds = copyMap(isMarUserId);
    }


    /**
     * Shallow copy: keys and Integer values are shared, but adding or removing entries in either
     * map does not affect the other.
     */
    public Map<String, Integer> copyMap(Map<String, Integer> map) {
        Map<String, Integer> tempMap = new HashMap<>();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            tempMap.put(entry.getKey(), entry.getValue());
        }
        return tempMap;
    }


    @NonNull
    @Override
    public AudienceViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rtc_ar_audience_item_layout, parent, false);
        AudienceViewHodler holder = new AudienceViewHodler(view);
        // Only the first holder's background is captured; every later row reuses it as its
        // template.
        if (itemBackgroundState == null) {
            itemBackgroundState = holder.item_lin.getBackground().getConstantState();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AudienceViewHodler holder, int position) {
        final TMUserInfoBean userInfoBean = beanList.get(position);
        if (userInfoBean == null) {
            return;
        }

        holder.mAudienceName.setText(userInfoBean.getUserName());

        // Rows whose id is not a key get the layout's original background.
        if (isMarUserIds.containsKey(userInfoBean.getMicUserid())) {
            int colorIndex = isMarUserIds.get(userInfoBean.getMicUserid());
            ArColorBean bean = ARColorManager.getInstance().getColorBeanByIndex(colorIndex);
            // mutate() makes sure setStroke changes only this row's drawable and not the shared
            // template; the cast requires the layout background to be a GradientDrawable.
            GradientDrawable mGroupDrawable = (GradientDrawable) itemBackgroundState.newDrawable().mutate();
            int r = bean.getR();
            int g = bean.getG();
            int b = bean.getB();
            // Draws a 4 px border in the mapped color at alpha 80 of 255; for example, a color of
            // (255, 0, 0) gives a faint red outline.
            mGroupDrawable.setStroke(4, Color.argb(80, r, g, b));
            holder.item_lin.setBackground(mGroupDrawable);
        } else {
            holder.item_lin.setBackground(itemBackgroundState.newDrawable());
        }


        if (userInfoBean.isEnableAudio()) {
            holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_enable);
        } else {
            if (isSupplier) {
                holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_disable);
            } else {
                holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_disable);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AudienceViewHodler holder, int position, @NonNull List<Object> payloads) {
        if (holder == null) {
            return;
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer: 0 shows the disabled
            // icon, 1 the enabled icon, 2 the speaker icon, and -1 rebinds the whole row; any
            // other value leaves the row unchanged.
            int type = (int) payloads.get(0);
            if (type == 0) {
                if (isSupplier) {
                    holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_disable);
                } else {
                    holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_disable);
                }
            } else if (type == 1) {
                holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_enable);
            } else if (type == 2) {
                holder.audioIv.setImageResource(R.drawable.tm_rtc_ar_audio_speaker);
            } else if (type == -1) {
                onBindViewHolder(holder, position);
            }
        }
    }


    /**
     * Linear scan that skips null entries and returns the first index whose mic user id equals
     * userId, or -1 if none matches.
     */
    public int getPosByUserId(String userId) {
        for (int i = 0; i < beanList.size(); i++) {
            TMUserInfoBean bean = beanList.get(i);
            if (bean == null) {
                continue;
            }
            if (bean.getMicUserid().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes into the caller's list and does not notify, so the row changes on screen only after a
     * notify for pos; a pos out of range throws IndexOutOfBoundsException.
     */
    public void setDataByPos(int pos, TMUserInfoBean userInfoBea) {
        beanList.set(pos, userInfoBea);
    }


    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return beanList == null ? 0 : beanList.size();
    }
}
