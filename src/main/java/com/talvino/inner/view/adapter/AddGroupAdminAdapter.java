/*
 * A list adapter for group members that shows a selected or unselected icon on each row. The
 * selection is a list of group-user ids in selectId, exposed through getSelectId and setSelectId.
 * The icon state is computed in getView, so a change to that list shows only after the rows are
 * rebound, for example through notifyDataSetChanged.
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

import java.util.ArrayList;
import java.util.List;

public class AddGroupAdminAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupListUserVm> groupUserVMs;
    private GroupUserItemDatabingding bind = null;
    private GroupListUserVm userVm;

    /**
     * Starts empty. setSelectId replaces the reference, and getSelectId hands out the same list,
     * so edits by callers change what getView shows.
     */
    private List<String> selectId = new ArrayList<>();

    public List<String> getSelectId() {
        return selectId;
    }

    public void setSelectId(List<String> selectId) {
        this.selectId = selectId;
    }

    public AddGroupAdminAdapter(List<GroupListUserVm> groupUserVM, Context context) {
        this.groupUserVMs = groupUserVM;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // No null check, so the list given to the constructor must not be null.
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
        if (convertView == null) {
            bind = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_choose_group_user, parent, false);
            convertView = bind.getRoot();
            convertView.setTag(bind);
        } else {
            bind = (GroupUserItemDatabingding) convertView.getTag();

        }
        // Looked up from the row view on each call rather than through the binding.
        ImageView select_Icon = (ImageView) convertView.findViewById(R.id.select_icon);
        userVm = groupUserVMs.get(position);
        // A null entry skips the icon update but is still passed to the binding below.
        if (userVm != null) {
            showSelectStatus(userVm, select_Icon);
        }
        bind.setItemDetail(userVm);
        bind.executePendingBindings();
        return bind.getRoot();
    }

    private void showSelectStatus(GroupListUserVm userVm, ImageView select_Icon) {
        String groupUserId = userVm.getGroupUserId();
        // Matching uses String.equals: a member whose id is "42" shows the selected icon only if
        // selectId holds "42".
        if (selectId.contains(groupUserId)) {
            select_Icon.setImageResource(R.drawable.userselected);
        } else {
            select_Icon.setImageResource(R.drawable.userunselected);

        }

    }

}
