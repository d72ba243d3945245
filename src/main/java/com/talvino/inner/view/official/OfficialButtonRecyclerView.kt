/*
 * Shows a horizontal row of quick-reply buttons and passes taps to a callback supplied by the
 * caller. Each constructor runs init, which sets the layout manager, attaches the lazily created
 * adapter and then registers the item-click handler. setOfficailButtonList fills the adapter, or
 * hides the view when there is nothing to show.
 */
package com.talvino.inner.view.official

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirator.tm.open.sdk.messages.protobuf.Messages
import com.talvino.inner.R

class OfficialButtonRecyclerView : RecyclerView {
    interface OfficialButtonClickListener {
        fun onButtonClick(position: Int, quickReply: Messages.QuickReply)
    }

    /**
     * Stays null until setButtonClick is called, so taps before then do nothing.
     */
    private var buttonClick: ((Int, Messages.QuickReply) -> Unit?)? = null
    private val adapter by lazy {
        OfficailButtonRecyclerViewAdapter(R.layout.item_officail_reply_button, null)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun setButtonClick(buttonClick: (Int, Messages.QuickReply) -> Unit?) {
        this.buttonClick = buttonClick
    }

    private fun init() {
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun initData() {
        setAdapter(adapter)
    }

    private fun initListener() {
        // The clicked index and the adapter's item at that index go to the callback together.
        adapter.setOnItemClickListener { _, _, position: Int ->
            buttonClick?.invoke(position, adapter.getItem(position))
        }
    }

    fun setOfficailButtonList(quickReply: List<Messages.QuickReply>?) {
        // A null or empty list sets the view to GONE and returns early, so the adapter keeps
        // whatever items it held before.
        visibility = if (!quickReply.isNullOrEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (quickReply.isNullOrEmpty()) {
            return
        }
        adapter.setNewInstance(quickReply as MutableList<Messages.QuickReply>)
    }
}
