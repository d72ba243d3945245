/*
 * Feeds a ListView of conversations from an AllConversationVm and forwards taps on each row to a
 * listener. setDataSource installs the view model and refreshes the list. getView recycles one
 * data binding per row through the row view's tag, binds the ConversationVm at that position, and
 * wires the row, pending and delete controls to OnItemChildClickListener. removeItemAtPosition
 * edits the view model's own conversation list, so the removal is seen by anything else holding
 * that list.
 */
package com.talvino.inner.biz.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.ItemmBinding;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.conversion.ConversationFragment;
import com.talvino.inner.view.chatView.SwipeMenuLayout;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ConversationAdapter extends BaseAdapter {

    /**
     * Holds only the binding of the row most recently returned by getView; each row keeps its own
     * binding as its view tag.
     */
    private ItemmBinding binding;
    private AllConversationVm allConversationVm;
    private ConversationVm conversationVm;
    public OnItemChildClickListener itemChildClickListener;
    private ConversationFragment converationFragment;

    public interface OnItemChildClickListener {
        void onClick(int position);
        void onPendingClick(int position);
        void onDeleteClick(int position);
    }

    /**
     * The fragment's onRefreshDataNull is called at construction, before any data source is set.
     */
    public ConversationAdapter(ConversationFragment converationFragment) {
        this.converationFragment = converationFragment;
        converationFragment.onRefreshDataNull();
    }

    public void setItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    /**
     * A null view model is ignored, so the adapter keeps showing its previous data.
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
     * Out-of-range positions are ignored, including every position while no data source is set,
     * since the count is then 0.
     */
    public void removeItemAtPosition(int position) {
        if (position >= 0 && position < getCount()) {
            allConversationVm.getConversations().remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Until setDataSource has run the count is 0, so the list never asks getView for a row
        // while the view model is missing.
        if (GeneralUtils.isNotNull(allConversationVm)) {
            return allConversationVm.getConversations().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null instead of throwing.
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
        // A new row stores its binding as its tag so that a recycled row can reuse it instead of
        // inflating again.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_chat_view, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (ItemmBinding) convertView.getTag();
        }

        ((ConversationVm) allConversationVm.getConversations().get(position)).isShowUnReadCountStyle();
        ((ConversationVm) allConversationVm.getConversations().get(position)).getConversationUnread();

        // The model is bound and pending bindings are executed at once, so a recycled row shows
        // this position's data before it is returned.
        conversationVm = (ConversationVm) allConversationVm.getConversations().get(position);
        binding.setConversationVm(conversationVm);

        binding.executePendingBindings();
        // Handlers are attached only if a listener is already set at bind time, so set it before
        // rows are shown. Each handler captures this call's position, and a recycled row gets new
        // handlers on its next bind.
        if (itemChildClickListener != null) {
            binding.getRoot().findViewById(R.id.rl_conversation_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConversationAdapter.this.itemChildClickListener.onClick(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            binding.getRoot().findViewById(R.id.tv_pending).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open swipe menu is closed before the listener is told, both here and for
                    // delete.
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (null != viewCache) {
                        viewCache.quickClose();
                    }
                    ConversationAdapter.this.itemChildClickListener.onPendingClick(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            binding.getRoot().findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (null != viewCache) {
                        viewCache.quickClose();
                    }
                    ConversationAdapter.this.itemChildClickListener.onDeleteClick(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        return binding.getRoot();
    }
}
