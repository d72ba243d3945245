/*
 * Binds list beans into two layouts. View type 0 is a person row with avatar, name, department, an
 * optional separator and a select-state icon. View type 1 is a text-only message row showing the
 * bean's name.
 */
package com.talvino.inner.activity.main.search.group;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.search.allstaff.AllStaffRecyclerBean;

import java.util.List;

public class GroupMemberSearchAppendAdapter extends BaseMultiItemQuickAdapter<AllStaffRecyclerBean, BaseViewHolder> {
    /**
     * Shared by every row: the default head image is shown while loading and when a load fails.
     */
    RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.icon_default_head_img)
            .error(R.drawable.icon_default_head_img);

    public GroupMemberSearchAppendAdapter(List<AllStaffRecyclerBean> data) {
        super(data);
        addItemType(0, R.layout.item_groupl_search);
        addItemType(1, R.layout.item_all_staff_empty);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllStaffRecyclerBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                // The separator shows only for beans with showCut set, which updataAllStaff sets
                // on the first server row.
                helper.setGone(R.id.tv_part_cut, !item.isShowCut());
                helper.setText(R.id.tv_all_staff_name, item.getShowName())
                        .setText(R.id.tv_all_staff_desc, item.getDepartInfo());
                ImageView imageView = helper.getView(R.id.iv_all_staff_photo);
                Glide.with(this.getContext()).load(item.getIconUrl()).apply(requestOptions).into(imageView);
                // Three states are drawn through the checkbox background rather than its checked
                // state: a disabled icon, selected and unselected.
                if (item.isEnable()) {
                    if (item.isSelector()) {
                        ((CheckBox) helper.getView(R.id.cb_invite_menber_status)).setBackgroundResource(R.drawable.userselected);
                    } else {
                        ((CheckBox) helper.getView(R.id.cb_invite_menber_status)).setBackgroundResource(R.drawable.userunselected);
                    }
                } else {
                    ((CheckBox) helper.getView(R.id.cb_invite_menber_status)).setBackgroundResource(R.drawable.existselect_big);
                }
                break;
            case 1:
                helper.setText(R.id.tv_empty_data, item.getName());
                break;
            default:
                break;

        }
    }

}
