/*
 * Binds each quick-reply string to the text view of its row, showing the caller's list as given.
 */
package com.talvino.inner.view.chatView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;

import java.util.List;

public class BottomReplayAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public BottomReplayAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_chat_replay_content,item);
    }


}
