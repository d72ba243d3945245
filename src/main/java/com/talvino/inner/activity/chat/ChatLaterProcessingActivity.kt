package com.talvino.inner.activity.chat

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.talvino.inner.R
import com.talvino.inner.activity.base.BaseActivity
import com.talvino.inner.biz.BasePresenter
import com.talvino.inner.biz.IMvpView
import com.talvino.inner.view.adapter.LaterProcessingAdater

/**
 * Screen with no data loading of its own: its layout holds the PendingConversationFragment, which
 * lists the pending conversations. getName supplies its name and the back icon closes it.
 */
class ChatLaterProcessingActivity : BaseActivity<BasePresenter<IMvpView>>() {

    override fun initViews(context: Context, rootView: View?) {
        val mList = ArrayList<String>()
        mList.add("")
        mList.add("")
        val adapter = LaterProcessingAdater(R.layout.item_later_processing, mList)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_later_processing
    }

    override fun getName(): String {
        return "稍后处理"
    }

    override fun initData() {

    }

    override fun initListeners() {
        // Back icon only finishes this screen and passes no result back.
        findViewById<ImageView>(R.id.iv_chat_later_processing_back).setOnClickListener {
            finish()
        }
    }
}
