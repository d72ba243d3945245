/*
 * A list adapter for the @ search page that binds AtSearchVm items to rows through data binding.
 * The list is held only while it is non-empty; otherwise it is null and the adapter reports no
 * rows. Rows are recycled by keeping each row's binding in its tag.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.AtSearchBind;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.AtSearchVm;

import java.util.List;

/**
 * @ 搜索页面Adapter
 */
public class AtSearchAdapter extends BaseAdapter {
    private List<AtSearchVm> mList;
    private Context  mContext;
    private AtSearchBind binding;



    //@ 搜索页面Adapter
    public AtSearchAdapter(Context context, List<AtSearchVm> list) {
        super();
        this.mContext = context;
        // A null or empty list leaves mList null, so getCount returns 0 until setData supplies
        // results.
        if (list != null && list.size() > 0) {

            this.mList = list;

        }
    }

    //搜索页面setData
    public void setData(List<AtSearchVm> list) {
        // An empty result clears the previous list, so no earlier results stay on screen.
        if (list != null && list.size() > 0) {
            mList = list;
        } else {
            mList = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null or empty gives 0, so getView is never asked for a row when no results are held.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list is held.
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A new row's binding is stored as its tag so a recycled row can reuse it below.
        if (view == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.atsearch_info_item, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (AtSearchBind) view.getTag();
        }
        // Without executePendingBindings, the values reach the row's views on the next binding
        // pass rather than at once.
        binding.setAtSearch(mList.get(index));
        return binding.getRoot();
    }


}
