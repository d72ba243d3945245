/*
 * Shows group members in a ListView and, when query mode is on, requests missing member details as
 * rows are drawn. getView binds the GroupListUserVm at each position. If the member lacks a head
 * id or a nickname, it sends the matching asynchronous MTSDKCore request once per member id,
 * recording the id in one of two maps so redrawing the row does not repeat the request.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.GroupItemDatabingding;
import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.GroupListUserVm;

import java.util.HashMap;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private GroupItemDatabingding bind = null;
    private List<GroupListUserVm> groupUserVMs;
    private GroupListUserVm userVm;
    private Context context;
    private boolean isQueryPub = false;

    //Query list to prevent repeated queries
    private HashMap<String, String> reqStrangeMap = new HashMap<>();
    /**
     * Both maps act as sets of group user ids; this class stores only null values in them.
     */
    private HashMap<String, String> reqSingleMap = new HashMap<>();

    public GroupListAdapter(List<GroupListUserVm> groupUserVMs, Context context) {
        this.groupUserVMs = groupUserVMs;
        this.context = context;
    }

    public boolean isQueryPub() {
        return isQueryPub;
    }

    public void setQueryPub(boolean queryPub) {
        isQueryPub = queryPub;
    }

    public List<GroupListUserVm> getGroupUserVMs() {
        return groupUserVMs;
    }

    public void setGroupUserVMs(List<GroupListUserVm> groupUserVMs) {
        this.groupUserVMs = groupUserVMs;
    }

    public HashMap<String, String> getReqStrangeMap() {
        return reqStrangeMap;
    }

    public HashMap<String, String> getReqSingleMap() {
        return reqSingleMap;
    }

    public GroupItemDatabingding getBind() {
        return bind;
    }

    public void setBind(GroupItemDatabingding bind) {
        this.bind = bind;
    }

    @Override
    public int getCount() {
        // The list passed in or set later must not be null, because count and item lookups use it
        // directly.
        return groupUserVMs.size();
    }

    @Override
    public Object getItem(int i) {
        return groupUserVMs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            bind = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_group_user, viewGroup, false);
            bind.getRoot().setTag(bind);
        } else {
            bind = (GroupItemDatabingding) view.getTag();
        }
        userVm = groupUserVMs.get(i);
        if (isQueryPub()) {
            // Example: a member with an empty head id is requested on first draw, and when the row
            // is drawn again its id is found in reqStrangeMap and nothing is sent. The nickname
            // check below works the same way with reqSingleMap, independently of this one.
            if (GeneralUtils.isNullOrEmpty(userVm.getGroupUser().getUserHeadId()) && !reqStrangeMap.containsKey(userVm.getGroupUserId())) {
                MTSDKCore.getDefault().asyncGetFriendInfo(userVm.getGroupUserId());
                reqStrangeMap.put(userVm.getGroupUserId(), null);
            }
            if (GeneralUtils.isNullOrEmpty(userVm.getGroupUser().getUserNickname()) && !reqSingleMap.containsKey(userVm.getGroupUserId())) {
                MTSDKCore.getDefault().asycnSingleGroupUser(userVm.getGroupId(), userVm.getGroupUserId());
                reqSingleMap.put(userVm.getGroupUserId(), null);
            }

        }
        bind.setItemDetail(userVm);
        bind.executePendingBindings();
        return bind.getRoot();
    }

    /**
     * Sets both maps to null rather than emptying them, so afterwards getView in query mode and
     * the two map getters have no map; call it only once the list is no longer drawn.
     */
    public void clearHashMap() {
        reqSingleMap = null;
        reqStrangeMap = null;
    }
}
