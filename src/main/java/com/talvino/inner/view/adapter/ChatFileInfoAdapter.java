/*
 * A list adapter for chat file entries (PersonChatFileVm) bound to rows through data binding.
 * setData switches visibility between the ListView and an empty-data view: a non-empty list is
 * shown and replaces the stored list, while null or empty only hides the ListView and shows the
 * empty view, leaving the old list in place. The current user's id is read once at construction
 * from the DataWatcher singleton.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.ChatFileInfoBinding;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.viewmodel.PersonChatFileVm;
import com.talvino.inner.view.conversion.EmptyDataView;

import java.util.ArrayList;
import java.util.List;

public class ChatFileInfoAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, which may be null; getCount
     * and getItem check for that.
     */
    private List<PersonChatFileVm> mlist = new ArrayList<>();
    private ChatFileInfoBinding binding;
    private Context mContext;
    private PersonChatFileVm personalFileInfo;
    private String userId;
    private ListView mListView;
    private EmptyDataView mRelativeLayout;

    public ChatFileInfoAdapter(Context con, List<PersonChatFileVm> list, ListView listView, EmptyDataView relativeLayout) {
        this.mContext = con;
        this.mlist = list;
        // Read once here, so a later change of user in DataWatcher is not seen by this adapter.
        userId = DataWatcher.getInstance().getUserId();
        this.mListView = listView;
        this.mRelativeLayout = relativeLayout;
    }

    public void setData(List<PersonChatFileVm> list){
        // Only a non-empty list replaces mlist; null or empty only changes visibility.
        if (list != null && list.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
            mlist = list;
        } else {
            mListView.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows; an empty list gives 0 through size().
        if(mlist != null){
            return mlist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null instead of throwing when no list is held.
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row stores its binding as the tag so recycled rows skip inflation.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.personal_chat_file_item_layout,parent,false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (ChatFileInfoBinding) convertView.getTag();
        }
        // The position comes from the list view and is below getCount, so get() stays in range.
        binding.setChatFileInfoVm(mlist.get(position));
        // Applies the new values at once so a recycled row does not briefly show the previous
        // file.
        binding.executePendingBindings();

        return binding.getRoot();
    }
}
