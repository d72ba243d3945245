/*
 * Lists users to pick from by binding each SelectUserVM into a data-bound row layout, reusing rows
 * through the binding object stored in each root view's tag.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.R;
import com.talvino.inner.SelectUserDatabingding;
import com.talvino.inner.util.viewmodel.SelectUserVM;

import java.util.List;

public class ShowUserAdapter extends BaseAdapter {
    private  List<SelectUserVM> mList;
    /**
     * Holds the binding of the row most recently prepared and is overwritten on every getView
     * call, so it only has meaning inside that call.
     */
    private  SelectUserDatabingding binding;
    private Context mContext;

    public ShowUserAdapter(Context context,List<SelectUserVM> list){
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            binding = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                    R.layout.item_select_user,parent,false);
            binding.getRoot().setTag(binding);
        }else {
            binding = (SelectUserDatabingding) convertView.getTag();
        }
        SelectUserVM userVM = mList.get(position);
        binding.setSelectUserDetail(userVM);
        // Applies the new view model immediately, so the returned row already shows this item
        // instead of waiting for the next scheduled binding pass.
        binding.executePendingBindings();
        View showView = binding.getRoot();
        return showView;
    }


}
