/*
 * Draws search rows in three layouts picked from each row's type: type -1 uses the empty layout,
 * GROUP_USER_TYPE the group-user layout, and every other type the ordinary layout. Rows with
 * showCutLine set get a section header named from their type. Rows still holding extra matches
 * show the tv_more_staff button, whose clicks reach the activity's child click listener.
 */
package com.talvino.inner.activity.main.search.allstaff;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talvino.inner.R;
import com.talvino.inner.bean.chating.AllStaffSearchResultInfo;
import com.talvino.inner.util.GlideCircleTransform;

import java.util.List;

public class AllStaffSearchAdapter extends BaseDelegateMultiAdapter<AllStaffSearchResultInfo, BaseViewHolder> {
    /**
     * View-type ids returned by the delegate; the constructor binds each mapped id to a layout.
     */
    public static final int SEARCH_ITEM_TYPE_GROUP_USER = 1;
    public static final int SEARCH_ITEM_TYPE_MORE = 3;
    public static final int SEARCH_ITEM_TYPE_EMPTY = -1;
    public static final int SEARCH_ITEM_TYPE_SAMPLE = 0;
    /**
     * Shows the default head image while an avatar loads and when the load fails.
     */
    RequestOptions requestOptions =new RequestOptions().placeholder(R.drawable.icon_default_head_img).error(R.drawable.icon_default_head_img);
    public AllStaffSearchAdapter(List<AllStaffSearchResultInfo> data) {
        super(data);
        setMultiTypeDelegate(new BaseMultiTypeDelegate<AllStaffSearchResultInfo>() {
            @Override
            public int getItemType(List<? extends AllStaffSearchResultInfo> data, int position) {
                int type = data.get(position).getType();
                switch (type){
                    case SEARCH_ITEM_TYPE_EMPTY:
                        return SEARCH_ITEM_TYPE_EMPTY;

                    case AllStaffSearchResultInfo.GROUP_USER_TYPE:
                          return SEARCH_ITEM_TYPE_GROUP_USER;
                    default:
                        return SEARCH_ITEM_TYPE_SAMPLE;

                }
            }
        });
        // Registers tv_more_staff so its clicks go to the child click listener rather than the row
        // click listener.
        addChildClickViewIds(R.id.tv_more_staff);
        getMultiTypeDelegate().addItemType(SEARCH_ITEM_TYPE_EMPTY, R.layout.item_all_staff_empty).addItemType(SEARCH_ITEM_TYPE_GROUP_USER, R.layout.item_all_staff_group_user).addItemType(SEARCH_ITEM_TYPE_SAMPLE,R.layout.item_all_staff);
    }

    @Override
    protected void convert(BaseViewHolder holder, AllStaffSearchResultInfo item) {
        int itemViewType = holder.getItemViewType();
        ImageView imageView;
        switch (itemViewType){
            case SEARCH_ITEM_TYPE_EMPTY:
                holder.setText(R.id.tv_empty_data, item.getName());
                break;
            case SEARCH_ITEM_TYPE_GROUP_USER:
                // The header is hidden unless showCutLine is set, and its text is filled only when
                // it is shown.
                holder.setGone(R.id.tv_part_cut, !item.isShowCutLine());
                if (item.isShowCutLine()){
                    holder.setText(R.id.tv_part_cut,getCutName(item.getType()));
                }
                // The more button hides once moreSearchResult is empty, for example after its rows
                // have been inserted into the list.
                holder.setGone(R.id.tv_more_staff,item.getMoreSearchResult().isEmpty());
                imageView = holder.getView(R.id.iv_all_staff_photo);
                holder.setText(R.id.tv_group_name,item.getGroupName())
                        .setText(R.id.tv_descrip,item.getShowDescrip());
                Glide.with(getContext()).load(item.getIconUr()).apply(requestOptions).optionalTransform(new GlideCircleTransform()).into(imageView);
                break;
            case SEARCH_ITEM_TYPE_SAMPLE:
                //常规item
                holder.setGone(R.id.tv_part_cut, !item.isShowCutLine());
                if (item.isShowCutLine()){
                    holder.setText(R.id.tv_part_cut,getCutName(item.getType()));
                }
                holder.setGone(R.id.tv_more_staff,item.getMoreSearchResult().isEmpty());
                holder.setText(R.id.tv_all_staff_name, item.getSampleShowName());
                holder.setText(R.id.tv_all_staff_desc, item.getDepartInfo());
                imageView = holder.getView(R.id.iv_all_staff_photo);
                Glide.with(getContext()).load(item.getIconUr()).apply(requestOptions).optionalTransform(new GlideCircleTransform()).into(imageView);

        }


    }
    /**
     * Header text per type: 4 "my devices", 0 "contacts", 1 "groups", 3 "official accounts",
     * ALL_STAFF_TYPE "all staff", and "other" for the rest.
     */
    private String getCutName(int type){
        if (type==4){
            return "我的设备";
        }else if (type==0){
            return "联系人";
        }else if (type==1){
            return "群";
        }else if (type==3){
            return "公众号";
        }else if (type==AllStaffSearchResultInfo.ALL_STAFF_TYPE){
            return "全部成员";
        }else {
            return "其他";
        }
    }
}
