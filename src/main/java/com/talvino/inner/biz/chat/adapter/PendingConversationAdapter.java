/*
 * Feeds a ListView of pending conversations from an AllConversationVm in the same way as
 * ConversationAdapter, but with the pending row layout. getView recycles each row's binding
 * through its view tag and binds the ConversationVm at that position. When a listener is set, it
 * forwards taps on the row and on the pending button to OnItemChildClickListener.
 * removeItemAtPosition edits the view model's own list.
 */
package com.talvino.inner.biz.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.PendingItemmBinding;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.conversion.PendingConversationFragment;
import com.talvino.inner.view.chatView.SwipeMenuLayout;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PendingConversationAdapter extends BaseAdapter {

    /**
     * Holds only the binding last returned by getView; each row keeps its own binding as its tag.
     */
    private PendingItemmBinding binding;
    private AllConversationVm allConversationVm;
    private ConversationVm conversationVm;
    public OnItemChildClickListener itemChildClickListener;
    private PendingConversationFragment pendingConverationFragment;

    public interface OnItemChildClickListener {
        void onClick(int position);
        void onPendingClick(int position);
        void onDeleteClick(int position);
    }

    /**
     * The fragment's onRefreshDataNull runs here, before any data source exists.
     */
    public PendingConversationAdapter(PendingConversationFragment pendingConverationFragment) {
        this.pendingConverationFragment = pendingConverationFragment;
        pendingConverationFragment.onRefreshDataNull();
    }

    public void setItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    /**
     * Null is ignored, so the previous data stays.
     */
    public void setDataSource(AllConversationVm vm) {
        if (vm != null) {
            this.allConversationVm = vm;
            notifyDataSetChanged();
        }
    }

    public AllConversationVm getAllConversationVm() {
        return allConversationVm;
    }

    /**
     * Positions outside 0 to getCount() - 1 are ignored, which covers the no-data case where the
     * count is 0.
     */
    public void removeItemAtPosition(int position) {
        if (position >= 0 && position < getCount()) {
            allConversationVm.getConversations().remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // No data source means a count of 0, so getView is not asked for rows while the view model
        // is missing.
        if (GeneralUtils.isNotNull(allConversationVm)) {
            return allConversationVm.getConversations().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions past the end.
        if (GeneralUtils.isNotNull(allConversationVm) && allConversationVm.getConversations().size() > position) {
            return allConversationVm.getConversations().get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows store the binding as their tag so that recycled rows skip inflation.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_pending_chat_view, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (PendingItemmBinding) convertView.getTag();
        }

        ((ConversationVm) allConversationVm.getConversations().get(position)).isShowUnReadCountStyle();
        ((ConversationVm) allConversationVm.getConversations().get(position)).getConversationUnread();

        conversationVm = (ConversationVm) allConversationVm.getConversations().get(position);
        // Pending bindings run now so that the recycled row shows this position before it is
        // returned.
        binding.setConversationVm(conversationVm);

        binding.executePendingBindings();
        // Only the row and the pending button get handlers, and only if the listener was set
        // before this bind; each handler keeps this call's position.
        if (itemChildClickListener != null) {
            binding.getRoot().findViewById(R.id.rl_conversation_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PendingConversationAdapter.this.itemChildClickListener.onClick(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            binding.getRoot().findViewById(R.id.tv_pending).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An open swipe menu is closed before the listener hears of the tap.
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (null != viewCache) {
                        viewCache.quickClose();
                    }
                    PendingConversationAdapter.this.itemChildClickListener.onPendingClick(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        return binding.getRoot();
    }

}
