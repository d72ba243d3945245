/*
 * Lists group members for a transfer screen by binding each GroupListUserVm into a data-bound row,
 * reusing the binding through the row's tag. The row's select icon is hidden on every bind, so
 * these rows only display members. setGroupUserVMs only swaps the list, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.GroupUserItemDatabingding;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.GroupListUserVm;

import java.util.List;

public class TransferGroupAdapter extends BaseAdapter{

    private List<GroupListUserVm> groupUserVMs ;
    /**
     * Like userVm, this is reassigned on every getView call and only has meaning during that call.
     */
    private GroupUserItemDatabingding bind = null ;
    private Context mContext;
    private GroupListUserVm userVm ;
    public TransferGroupAdapter(List<GroupListUserVm> list, Context context){
        groupUserVMs = list;
        this.mContext = context;
    }

    public List<GroupListUserVm> getGroupUserVMs() {
        return groupUserVMs;
    }

    public void setGroupUserVMs(List<GroupListUserVm> groupUserVMs) {
        this.groupUserVMs = groupUserVMs;
    }

    @Override
    public int getCount() {
        return groupUserVMs.size();
    }

    @Override
    public Object getItem(int position) {
        return groupUserVMs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View showView = null;
     if (convertView == null){
           bind = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                 R.layout.item_choose_group_user,parent,false);
          showView = bind.getRoot();
         showView.setTag(bind);
       }else {
           showView = convertView ;
            bind = (GroupUserItemDatabingding) showView.getTag();
       }
        // The icon is hidden on recycled rows as well, since a reused row could still carry a
        // visible icon from the item it showed before.
        ImageView select_icon = (ImageView)showView.findViewById(R.id.select_icon);
        select_icon.setVisibility(View.GONE);
        userVm = groupUserVMs.get(position);
        bind.setItemDetail(userVm);
        bind.executePendingBindings();
        return bind.getRoot();
    }


}
