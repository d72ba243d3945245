/*
 * Feeds RecordSearchInfoVm items to a ListView through data binding, with an optional empty-state
 * view. setList swaps the data and shows either the list or the empty view. getView inflates a
 * binding once per row view, keeps it in the view's tag, and on reuse reads it back before binding
 * the current item.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.ItemRecordBinding;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.RecordSearchInfoVm;
import com.talvino.inner.view.conversion.EmptyDataView;

import java.util.ArrayList;
import java.util.List;

public class RecordSearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * Overwritten on every getView call, so it only ever holds the binding of the last row drawn.
     */
    private ItemRecordBinding bind;
    private ListView listView;
    private EmptyDataView mEmptyView;
    private List<RecordSearchInfoVm> list = new ArrayList<>();

    /**
     * The list starts empty here and is supplied later through setList, which needs the ListView
     * and empty view given here.
     */
    public RecordSearchAdapter(Context context, ListView listView, EmptyDataView emptyDataView) {
        this.context = context;
        this.listView = listView;
        mEmptyView = emptyDataView;
    }

    public RecordSearchAdapter(List<RecordSearchInfoVm> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public List<RecordSearchInfoVm> getList() {
        return list;
    }

    public void setList(List<RecordSearchInfoVm> list) {
        this.list = list;
        // A null or empty list hides the ListView and shows the empty view; any other list does
        // the reverse.
        if (list==null||list.size() == 0){
            listView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and stores its binding in the tag; a recycled row reads
        // the same binding back from the tag.
        if (convertView == null) {
            bind = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_record_search, parent, false);
            convertView = bind.getRoot();
            convertView.setTag(bind);
        } else {
            bind = (ItemRecordBinding) convertView.getTag();
        }
        RecordSearchInfoVm recordSearchInfoVm = list.get(position);
        bind.setRecordInfoVm(recordSearchInfoVm);
        // Applies the new item's values right away, so a recycled row does not keep showing its
        // previous item's data until the next frame.
        bind.executePendingBindings();
        return convertView;
    }
}
