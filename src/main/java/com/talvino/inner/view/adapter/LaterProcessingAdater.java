/*
 * Adapts a list of strings to BaseQuickAdapter with a row layout id given by the caller; the base
 * adapter inflates each row and calls convert with that row's string.
 */
package com.talvino.inner.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 稍后处理列表: 每行一条文字, 布局由调用方给出
 */
public class LaterProcessingAdater extends BaseQuickAdapter<String, BaseViewHolder> {

    public LaterProcessingAdater(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
