/*
 * Binds one group row of an expandable list: the name, an arrow rotated to show whether the group
 * is open, and a divider. A tap on the row flips the bean's expand flag and then calls the
 * matching listener method.
 */
package com.talvino.inner.view.expandrecycle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvino.inner.R;

/**
 * 显示父Item的ViewHolder：点击展开或收起子项
 */
public class ParentViewHolder extends BaseViewHolder {
    private View view;
    private Context mContext;

    public ParentViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        this.view = itemView;
    }

    public void bindView(final DataBean dataBean, int position, final ItemClickListener listener, boolean isLastParent) {
        TextView nameTv = view.findViewById(R.id.item_parent_name_tv);
        final ImageView expandIv = view.findViewById(R.id.item_parent_expand_collapse_iv);
        View divider = view.findViewById(R.id.item_parent_diver);
        nameTv.setText(dataBean.getName());
        expandIv.setRotation(dataBean.isExpand() ? 90 : 0);
        // The divider is hidden only for the last group while it is collapsed, because an open
        // last group still has children below it.
        divider.setVisibility(isLastParent && !dataBean.isExpand() ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the flag is left unchanged, so the row does not toggle.
                if (listener == null) {
                    return;
                }
                if (dataBean.isExpand()) {
                    dataBean.setExpand(false);
                    listener.onHideChildren(dataBean);
                } else {
                    dataBean.setExpand(true);
                    listener.onExpandChildren(dataBean);
                }
            }
        });
    }
}
