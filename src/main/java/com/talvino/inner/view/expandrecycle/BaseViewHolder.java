/*
 * Minimal RecyclerView ViewHolder that passes its item view to the superclass; ChildViewHolder
 * extends it.
 */
package com.talvino.inner.view.expandrecycle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 基本的ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
