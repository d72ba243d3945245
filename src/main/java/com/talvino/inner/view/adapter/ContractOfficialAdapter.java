/*
 * Lists official accounts in a ListView, binding each row through a data-binding layout. One
 * constructor takes the list directly. The other takes the ListView and an empty layout, for use
 * with setData, which replaces the list and shows either the list or the empty layout. setData
 * does not call notifyDataSetChanged.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.ItemOfficialBinding;
import com.talvino.inner.R;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.AllOfficialInfosVm;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;

import java.util.List;

public class ContractOfficialAdapter extends BaseAdapter
{

    private List<OfficialInfoVm> infoVms;
    private Context mContext;
    private ItemOfficialBinding binding;
    private ListView mListView;
    private LinearLayout mEmptyDataView;


    public ContractOfficialAdapter(Context context, List<OfficialInfoVm> infoVms)
    {
        this.mContext = context;
        this.infoVms = infoVms;
    }

    /**
     * This constructor leaves infoVms null, so getCount returns 0 until setData supplies data.
     */
    public ContractOfficialAdapter(Context context, ListView listView, LinearLayout emptyDataView)
    {
        this.mContext = context;
        this.mListView =listView;
        this.mEmptyDataView =emptyDataView;
    }

    public void setData(AllOfficialInfosVm allOfficialInfosVm){
        // A null argument keeps the previous list but still re-evaluates visibility. This method
        // touches mListView and mEmptyDataView, which only the second constructor sets.
        if(allOfficialInfosVm != null) {
            infoVms = allOfficialInfosVm.getOfficialInfoVms();
        }
        if( infoVms == null || infoVms.size() == 0 ) {
            mListView.setVisibility(View.GONE);
            mEmptyDataView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount()
    {
        return infoVms == null?0 : infoVms.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a null or empty list; otherwise position must be in range.
        return infoVms == null || infoVms.size() == 0? null:infoVms.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The binding is stored in the view tag so that recycled rows reuse it without inflating
        // again.
        if(convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_official, parent,
                    false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (ItemOfficialBinding) convertView.getTag();
        }
        binding.setOfficialInfoVm(infoVms.get(position));
        convertView = binding.getRoot();
        return convertView;
    }

}
