/*
 * Shows group files in a data-bound list and hands each row's tap and delete action to an
 * ItemClickListener together with that row's position. setData switches between the list and an
 * EmptyDataView. The delete action first closes whichever swipe menu is open, and each click is
 * also reported to SensorsData tracking.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.GroupFileInfoBinding;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.viewmodel.GroupFileInfoVM;
import com.talvino.inner.view.chatView.SwipeMenuLayout;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupFileInfoAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Replaced by the constructor's list, which may be null; getCount and getItem handle null.
     */
    private List<GroupFileInfoVM> mlist = new ArrayList<>();
    private Context mContext;
    private GroupFileInfoVM groupFileInfoVM;
    private GroupFileInfoBinding binding;
    private String userId;
    private ListView mListView;
    private EmptyDataView mRelativeLayout;

    public GroupFileInfoAdapter(Context context, List<GroupFileInfoVM> list, ListView lv, EmptyDataView rl) {
        mContext = context;
        mlist = list;

        userId = DataWatcher.getInstance().getUserId();
        mListView = lv;
        mRelativeLayout = rl;
    }

    public interface ItemClickListener {
        void itemClick(View view, int position);

        void fileDelete(View view, int position);
    }

    /**
     * A null or empty list hides the list view but keeps the old mlist. For example,
     * setData(empty) after 3 items leaves getCount at 3 while the list is hidden;
     * notifyDataSetChanged runs in both cases.
     */
    public void setData(List<GroupFileInfoVM> list) {
        if (list != null && list.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
            mlist = list;
        } else {
            mListView.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
        this.notifyDataSetChanged();
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Only reports the click to tracking; the row actions go through ItemClickListener.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getCount() {
        if (mlist != null) {
            return mlist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            // The binding is stored in the row's tag so recycled rows reuse it.
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.groupfile_item_layout, parent, false);

            convertView = binding.getRoot();

            convertView.setTag(binding);
        } else {
            binding = (GroupFileInfoBinding) convertView.getTag();
        }


        // Listeners are attached only when itemClickListener is set at draw time, and are
        // reattached on every draw so a recycled row reports its current position. A listener set
        // later takes effect only as rows are redrawn.
        if (itemClickListener != null) {
            // The binding field is overwritten by the next getView call, so the row's own binding
            // is captured; without this, a click would look up views in whichever row was drawn
            // last.
            final GroupFileInfoBinding rowBinding = binding;
            binding.getRoot().findViewById(R.id
                    .rv_group_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.itemClick(rowBinding.getRoot().findViewById(R
                            .id.rv_group_file), position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            binding.getRoot().findViewById(R.id
                    .tv_group_file_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuLayout layout = rowBinding.getRoot().findViewById(R.id.sl_group_file_parent);
                    //获取已全部展开的VIEW
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (null != viewCache) {
                        //关闭
                        viewCache.quickClose();
                    }
                    // The listener receives the row's rv_group_file view, not the delete button
                    // that was tapped.
                    itemClickListener.fileDelete(rowBinding.getRoot().findViewById(R
                            .id.rv_group_file), position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // Assumes position is within mlist, which holds because getCount reports its size.
        binding.setGroupFileInfoVm((GroupFileInfoVM) mlist.get(position));
        binding.executePendingBindings();
        return binding.getRoot();
    }
}
