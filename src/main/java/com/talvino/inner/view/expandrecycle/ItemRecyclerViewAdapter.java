/*
 * Shows a list of child messages in a RecyclerView, one TextView per item. Each bind copies the
 * item's key/value map into a new HashMap and passes it, with the item's official account id and
 * server message id, to DealTxtUtils to build span-styled text. The list given to the constructor
 * is read directly by position and by size, so it must be non-null and must not shrink between a
 * count and a bind.
 */
package com.talvino.inner.view.expandrecycle;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.bean.official.AgencyItemChildInfo;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.LinkMovementClickMethod;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示子Item RecyclerView的adapter
 */
public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * The caller's list reference, read directly by position and by size.
     */
    private List<AgencyItemChildInfo> mHomes;
    private boolean isParent = true;
    private Context mContext;
    private SpanTextCallBack mSpanTextCallBack;

    public ItemRecyclerViewAdapter(Context mContext, List<AgencyItemChildInfo> mHomes, boolean isParent, SpanTextCallBack callback) {
        this.mHomes = mHomes;
        this.isParent = isParent;
        this.mContext = mContext;
        this.mSpanTextCallBack = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_child, null);
        //找界面上的控件
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Unlike the expandable list adapter, every item goes through DealTxtUtils; a null or
        // empty map just passes an empty copy.
        final AgencyItemChildInfo detailInfo = mHomes.get(position);
        String msg = detailInfo.getMsg();
        Map<String, String> map = detailInfo.getMap();
        Map<String, String> mapKeyAndValue = new HashMap<String, String>();
        this.exchangeInfo(mapKeyAndValue, map);
        String officialId = detailInfo.getOfficialAccountId();
        String svrMsgId = detailInfo.getSvrMsgId();
        SpannableString spannableString = DealTxtUtils.newInstans(mContext).differOfficialMsgLable(msg, mapKeyAndValue, mSpanTextCallBack, officialId, svrMsgId);
        holder.tv_title.setText(spannableString);
        holder.tv_title.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    @Override
    public int getItemCount() {
        return mHomes.size();
    }

    /**
     * Only reports the clicked view to the Sensors Data click tracker.
     */
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 自定义ViewHolder类
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once when the holder is created, then reused on every bind.
         */
        public TextView tv_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * Copies every entry of map into mapKeyAndValue, overwriting equal keys; a null or empty map
     * leaves the target unchanged.
     */
    public void exchangeInfo(Map<String, String> mapKeyAndValue, Map<String, String> map) {
        if (GeneralUtils.isNotNull(map) && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()
                    ) {
                mapKeyAndValue.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
