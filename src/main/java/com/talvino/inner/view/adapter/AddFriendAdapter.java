/*
 * A ListView adapter that shows AddFriendInfoVM items through a data-bound row layout. setData
 * switches visibility between the ListView and an empty-data view: a non-empty list is shown and
 * replaces the stored list, while null or empty hides the ListView, shows the empty view and
 * leaves the stored list unchanged. Rows are recycled by keeping each row's binding in its tag.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.AddFriendDataBind;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.AddFriendInfoVM;
import com.talvino.inner.view.conversion.EmptyDataView;

import java.util.List;

public class AddFriendAdapter extends BaseAdapter {
    private List<AddFriendInfoVM> mList;
    private Context  mContext;
    /**
     * Reassigned on every getView call; it holds only the most recently bound row.
     */
    private AddFriendDataBind binding;
    private ListView mListView;
    private EmptyDataView mRelativeLayout;

    /**
     * Visibility of the list and the empty view is not touched here; only setData toggles it.
     */
    public AddFriendAdapter(Context context, List<AddFriendInfoVM> list, EmptyDataView relativeLayout, ListView listView) {
        super();
        this.mContext = context;
        this.mList = list;
        this.mListView = listView;
        this.mRelativeLayout = relativeLayout;
    }

    public void setData(List<AddFriendInfoVM> list) {
        if (list != null && list.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
            mList = list;
        } else {
            mListView.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Null or empty lists report zero rows.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public AddFriendInfoVM getItem(int index) {
        // Returns null instead of throwing when no list is held.
        if (mList != null && mList.size() > 0) {
            return mList.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A new row is inflated and its binding stored as the tag; recycled rows get their binding
        // back from that tag.
        if (view == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),R.layout.add_friend_info_item,parent,false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (AddFriendDataBind) view.getTag();
        }
        binding.setFriendDetail(mList.get(index));
        // Applies the new item at once, so a recycled row does not show the previous item's values
        // until the next frame.
        binding.executePendingBindings();
        return binding.getRoot();
    }



}
