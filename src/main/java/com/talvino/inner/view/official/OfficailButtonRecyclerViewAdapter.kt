/*
 * Row adapter for quick-reply buttons; BaseQuickAdapter inflates the given layout for each row and
 * calls convert, which only writes each reply's question text into the text_btn view.
 */
package com.talvino.inner.view.official

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirator.tm.open.sdk.messages.protobuf.Messages
import com.talvino.inner.R

/**
 * 公众号快捷回复按钮列表
 */
class OfficailButtonRecyclerViewAdapter(layoutResId: Int, data: MutableList<Messages.QuickReply>?) :
    BaseQuickAdapter<Messages.QuickReply, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Messages.QuickReply) {
        holder.setText(R.id.text_btn, item.question)
    }
}
